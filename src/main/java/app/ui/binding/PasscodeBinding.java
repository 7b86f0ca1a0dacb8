/*
 * Binds an activity layout whose ConstraintLayout root holds a fragment container, a progress bar
 * and a toolbar, and exposes the toolbar through its own ToolbarBinding. The one-argument inflate
 * delegates with no parent and no attachment. Both paths then go through bind, which looks up each
 * child in a fixed order and throws with the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ToolbarBinding;

import com.soldenix.common.ui.views.ItsMeProgressBar;

import secureauth.android.token.R;

public final class PasscodeBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final FrameLayout fragmentContainer;

/**
 * Same object as the root view; bind obtains it by casting rather than by lookup.
 */
@NonNull
public final ConstraintLayout layout;

@NonNull
public final ItsMeProgressBar progressLoading;

@NonNull
public final ToolbarBinding toolbarContainer;

private PasscodeBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull ConstraintLayout layout,
      @NonNull ItsMeProgressBar progressLoading,
      @NonNull ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.layout = layout;
    this.progressLoading = progressLoading;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the three-argument inflate never reaches addView, so this form
    // returns a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // Cast before the remaining lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException even if progressLoading or toolbarContainer is also absent.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // The toolbar child is found as a plain View and then handed to ToolbarBinding.bind, whose
      // result is stored instead of the View.
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      return new PasscodeBinding((ConstraintLayout) rootView, fragmentContainer, layout,
          progressLoading, binding_toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
