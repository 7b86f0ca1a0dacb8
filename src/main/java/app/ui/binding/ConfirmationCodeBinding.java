/*
 * Binds the views of a confirmation-code screen by id: two buttons, an edit text, an image and two
 * text views are looked up under a given root. A holder is returned only if all of them are
 * present. No inflate is offered, so the caller must already own an inflated root, and it must be
 * a ConstraintLayout. The root itself also fills layoutContent, so getRoot and layoutContent
 * return the same object.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class ConfirmationCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnResendOutOfBandCode;

  @NonNull
  public final ItsMeButton btnVerify;

  @NonNull
  public final ItsMeEditText editConfirmationCode;

  @NonNull
  public final AppCompatImageView imageAcceptto;

  /**
   * Not looked up by id: bind stores the root here, so changes made through this field apply to
   * the whole layout.
   */
  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final ItsMeTextView textStepDescription;

  @NonNull
  public final ItsMeTextView textStepTitle;

  private ConfirmationCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton btnResendOutOfBandCode, @NonNull ItsMeButton btnVerify,
      @NonNull ItsMeEditText editConfirmationCode, @NonNull AppCompatImageView imageAcceptto,
      @NonNull ConstraintLayout layoutContent, @NonNull ItsMeTextView textStepDescription,
      @NonNull ItsMeTextView textStepTitle) {
    this.rootView = rootView;
    this.btnResendOutOfBandCode = btnResendOutOfBandCode;
    this.btnVerify = btnVerify;
    this.editConfirmationCode = editConfirmationCode;
    this.imageAcceptto = imageAcceptto;
    this.layoutContent = layoutContent;
    this.textStepDescription = textStepDescription;
    this.textStepTitle = textStepTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmationCodeBinding bind(@NonNull View rootView) {
    // id holds the last id looked up; leaving the block reports it as missing.
    int id;
    missingId: {
      // Lookup order decides which id the exception names. With btnVerify and textStepTitle both
      // absent, the message reports btnVerify.
      id = R.id.btnResendOutOfBandCode;
      ItsMeButton btnResendOutOfBandCode = ViewBindings.findChildViewById(rootView, id);
      if (btnResendOutOfBandCode == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      ItsMeButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.editConfirmationCode;
      ItsMeEditText editConfirmationCode = ViewBindings.findChildViewById(rootView, id);
      if (editConfirmationCode == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView imageAcceptto = ViewBindings.findChildViewById(rootView, id);
      if (imageAcceptto == null) {
        break missingId;
      }

      // No lookup and no change to id happen here; the cast root stands in for layoutContent. A
      // later break still names the next looked-up id, never this one.
      ConstraintLayout layoutContent = (ConstraintLayout) rootView;

      id = R.id.textStepDescription;
      ItsMeTextView textStepDescription = ViewBindings.findChildViewById(rootView, id);
      if (textStepDescription == null) {
        break missingId;
      }

      id = R.id.textStepTitle;
      ItsMeTextView textStepTitle = ViewBindings.findChildViewById(rootView, id);
      if (textStepTitle == null) {
        break missingId;
      }

      // Each argument here is non-null, because every null lookup has already left the block.
      return new ConfirmationCodeBinding((ConstraintLayout) rootView, btnResendOutOfBandCode,
          btnVerify, editConfirmationCode, imageAcceptto, layoutContent, textStepDescription,
          textStepTitle);
    }
    // Reached only through a break, with id still holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
