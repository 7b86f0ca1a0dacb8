/*
 * Binds an activity layout whose ConstraintLayout root contains a progress bar, a seek bar, six
 * material switches, three text views, a divider and a toolbar. Both inflate forms lead to bind,
 * and the one-argument form passes no parent and no attachment. bind first takes the root as
 * container, then resolves the thirteen children in a fixed order and wraps the toolbar in a
 * ToolbarBinding. It constructs the binding only after every lookup succeeds; the first absent id
 * ends the lookups and is reported in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ToolbarBinding;

import com.soldenix.common.ui.views.ItsMeProgressBar;
import com.soldenix.style.ItsMeTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import secureauth.android.token.R;

public final class PolicyDetailBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

/**
 * container is the root view itself, so getRoot() and this field return the same object.
 */
@NonNull
public final ConstraintLayout container;

@NonNull
public final ItsMeProgressBar progressLoading;

@NonNull
public final SeekBar seekAmount;

@NonNull
public final SwitchMaterial switchAcceptFor120Sec;

@NonNull
public final SwitchMaterial switchAcceptFor90Sec;

@NonNull
public final SwitchMaterial switchAmount;

@NonNull
public final SwitchMaterial switchAutoAcceptAlways;

@NonNull
public final SwitchMaterial switchAutoAcceptFor24Hour;

@NonNull
public final SwitchMaterial switchAutoAcceptForAnHour;

@NonNull
public final ItsMeTextView textAmountTitle;

@NonNull
public final ItsMeTextView textAmountValue;

@NonNull
public final ItsMeTextView textAmountValueTitle;

/**
 * Holds a nested binding for the toolbar, not the toolbar View; the toolbar's views are reached
 * through this binding.
 */
@NonNull
public final ToolbarBinding toolbarContainer;

@NonNull
public final View viewDividerAmount;

/**
 * Fifteen parameters in a fixed order. Because several share a type, swapping two switches would
 * still compile yet bind them to the wrong fields.
 */
private PolicyDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ItsMeProgressBar progressLoading,
      @NonNull SeekBar seekAmount, @NonNull SwitchMaterial switchAcceptFor120Sec,
      @NonNull SwitchMaterial switchAcceptFor90Sec, @NonNull SwitchMaterial switchAmount,
      @NonNull SwitchMaterial switchAutoAcceptAlways,
      @NonNull SwitchMaterial switchAutoAcceptFor24Hour,
      @NonNull SwitchMaterial switchAutoAcceptForAnHour, @NonNull ItsMeTextView textAmountTitle,
      @NonNull ItsMeTextView textAmountValue, @NonNull ItsMeTextView textAmountValueTitle,
      @NonNull ToolbarBinding toolbarContainer, @NonNull View viewDividerAmount) {
    this.rootView = rootView;
    this.container = container;
    this.progressLoading = progressLoading;
    this.seekAmount = seekAmount;
    this.switchAcceptFor120Sec = switchAcceptFor120Sec;
    this.switchAcceptFor90Sec = switchAcceptFor90Sec;
    this.switchAmount = switchAmount;
    this.switchAutoAcceptAlways = switchAutoAcceptAlways;
    this.switchAutoAcceptFor24Hour = switchAutoAcceptFor24Hour;
    this.switchAutoAcceptForAnHour = switchAutoAcceptForAnHour;
    this.textAmountTitle = textAmountTitle;
    this.textAmountValue = textAmountValue;
    this.textAmountValueTitle = textAmountValueTitle;
    this.toolbarContainer = toolbarContainer;
    this.viewDividerAmount = viewDividerAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PolicyDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so addView is never reached and the
    // returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PolicyDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned View is the layout's root that bind expects,
    // even when a parent is given.
    View root = inflater.inflate(R.layout.activity_policy_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PolicyDetailBinding bind(@NonNull View rootView) {
    // id is assigned before every break, which satisfies definite assignment at the throw even
    // though the block begins with a cast rather than a lookup.
    int id;
    missingId: {
      // The first step is this cast, so a root of another type throws ClassCastException before
      // any child is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.seekAmount;
      // A child under this id that is not a SeekBar throws ClassCastException at this assignment
      // rather than the missing-view exception.
      SeekBar seekAmount = ViewBindings.findChildViewById(rootView, id);
      if (seekAmount == null) {
        break missingId;
      }

      // The six switches are checked in declaration order. If switchAmount is absent, for example,
      // the two switches before it were found and the message names switchAmount.
      id = R.id.switchAcceptFor120Sec;
      SwitchMaterial switchAcceptFor120Sec = ViewBindings.findChildViewById(rootView, id);
      if (switchAcceptFor120Sec == null) {
        break missingId;
      }

      id = R.id.switchAcceptFor90Sec;
      SwitchMaterial switchAcceptFor90Sec = ViewBindings.findChildViewById(rootView, id);
      if (switchAcceptFor90Sec == null) {
        break missingId;
      }

      id = R.id.switchAmount;
      SwitchMaterial switchAmount = ViewBindings.findChildViewById(rootView, id);
      if (switchAmount == null) {
        break missingId;
      }

      id = R.id.switchAutoAcceptAlways;
      SwitchMaterial switchAutoAcceptAlways = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoAcceptAlways == null) {
        break missingId;
      }

      id = R.id.switchAutoAcceptFor24Hour;
      SwitchMaterial switchAutoAcceptFor24Hour = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoAcceptFor24Hour == null) {
        break missingId;
      }

      id = R.id.switchAutoAcceptForAnHour;
      SwitchMaterial switchAutoAcceptForAnHour = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoAcceptForAnHour == null) {
        break missingId;
      }

      id = R.id.textAmountTitle;
      ItsMeTextView textAmountTitle = ViewBindings.findChildViewById(rootView, id);
      if (textAmountTitle == null) {
        break missingId;
      }

      id = R.id.textAmountValue;
      ItsMeTextView textAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (textAmountValue == null) {
        break missingId;
      }

      id = R.id.textAmountValueTitle;
      ItsMeTextView textAmountValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (textAmountValueTitle == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // The toolbar View is wrapped right after its null check, before the divider is looked up.
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      // The divider is the last lookup; once it succeeds nothing else in the block can break.
      id = R.id.viewDividerAmount;
      View viewDividerAmount = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerAmount == null) {
        break missingId;
      }

      // rootView is cast again for the first argument; it is the same object as container.
      return new PolicyDetailBinding((ConstraintLayout) rootView, container, progressLoading,
          seekAmount, switchAcceptFor120Sec, switchAcceptFor90Sec, switchAmount,
          switchAutoAcceptAlways, switchAutoAcceptFor24Hour, switchAutoAcceptForAnHour,
          textAmountTitle, textAmountValue, textAmountValueTitle, binding_toolbarContainer,
          viewDividerAmount);
    }
    // Reached only through a break; for an absent viewDividerAmount the message ends in its
    // resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
