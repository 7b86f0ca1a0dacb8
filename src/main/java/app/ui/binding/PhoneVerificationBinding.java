/*
 * Gives typed access to the phone-number step screen: three buttons, an edit field, a fragment
 * holder, an image, a step title and two layouts. bind looks up each child in a fixed order, stops
 * at the first absent one and throws with its resource name. Only when all eight lookups succeed
 * does it build the binding, which holds nothing beyond these references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class PhoneVerificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnCountries;

  @NonNull
  public final ItsMeButton btnSendTextMessage;

  @NonNull
  public final ItsMeButton btnSkip;

  /**
   * Bound from the view whose id is cl1, not from an id matching this field name.
   */
  @NonNull
  public final ConstraintLayout phoneLayout;

  @NonNull
  public final ItsMeEditText editPhoneNumber;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatImageView imageAcceptto;

  /**
   * The root itself, taken by cast rather than by id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView textStepTitle;

  /**
   * Private; bind is the only path that creates an instance, so every field is non-null when a
   * binding exists.
   */
  private PhoneVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton btnCountries, @NonNull ItsMeButton btnSendTextMessage,
      @NonNull ItsMeButton btnSkip, @NonNull ConstraintLayout phoneLayout,
      @NonNull ItsMeEditText editPhoneNumber, @NonNull FrameLayout fragmentContainer,
      @NonNull AppCompatImageView imageAcceptto, @NonNull ConstraintLayout container,
      @NonNull ItsMeTextView textStepTitle) {
    this.rootView = rootView;
    this.btnCountries = btnCountries;
    this.btnSendTextMessage = btnSendTextMessage;
    this.btnSkip = btnSkip;
    this.phoneLayout = phoneLayout;
    this.editPhoneNumber = editPhoneNumber;
    this.fragmentContainer = fragmentContainer;
    this.imageAcceptto = imageAcceptto;
    this.container = container;
    this.textStepTitle = textStepTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneVerificationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btnCountries;
      ItsMeButton btnCountries = ViewBindings.findChildViewById(rootView, id);
      if (btnCountries == null) {
        break missingId;
      }

      id = R.id.btnSendTextMessage;
      ItsMeButton btnSendTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendTextMessage == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      ItsMeButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      // The field name and the id differ, so a missing view here is reported under cl1, not
      // phoneLayout.
      id = R.id.cl1;
      ConstraintLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.editPhoneNumber;
      ItsMeEditText editPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (editPhoneNumber == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView imageAcceptto = ViewBindings.findChildViewById(rootView, id);
      if (imageAcceptto == null) {
        break missingId;
      }

      // The cast sits between lookups. If any earlier child is missing, the missing-id error is
      // thrown and this cast never runs. If they all exist but the root is not a ConstraintLayout,
      // a ClassCastException is thrown before textStepTitle is looked up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.textStepTitle;
      ItsMeTextView textStepTitle = ViewBindings.findChildViewById(rootView, id);
      if (textStepTitle == null) {
        break missingId;
      }

      return new PhoneVerificationBinding((ConstraintLayout) rootView, btnCountries,
          btnSendTextMessage, btnSkip, phoneLayout, editPhoneNumber, fragmentContainer,
          imageAcceptto, container, textStepTitle);
    }
    // For example, with the three buttons present but cl1 absent, id equals R.id.cl1 here and the
    // message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
