/*
 * Wraps an already inflated email entry screen and exposes its two buttons, email field, logo
 * image and title text as typed fields. bind checks the five children in a fixed order and throws
 * with the resource name of the first absent one. It builds the holder only when all five are
 * found. No inflate method is offered, so the caller must supply a root created elsewhere.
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

public final class EmailEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton addEmailButton;

  @NonNull
  public final ItsMeButton skipButton;

  @NonNull
  public final ItsMeEditText emailField;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView titleText;

  private EmailEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton addEmailButton, @NonNull ItsMeButton skipButton,
      @NonNull ItsMeEditText emailField, @NonNull AppCompatImageView logo,
      @NonNull ConstraintLayout container, @NonNull ItsMeTextView titleText) {
    this.rootView = rootView;
    this.addEmailButton = addEmailButton;
    this.skipButton = skipButton;
    this.emailField = emailField;
    this.logo = logo;
    this.container = container;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Example: if btnAddEmail exists but btnSkip does not, id still holds R.id.btnSkip at the break.
   * The message then reads "Missing required view with ID: <package>:id/btnSkip", and editEmail
   * and the later ids are never searched.
   */
  @NonNull
  public static EmailEntryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAddEmail;
      // findChildViewById searches only below the root. Its result is cast to the declared type,
      // so a view that has this id but another class fails here with ClassCastException, not with
      // the missing-view message.
      ItsMeButton addEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (addEmailButton == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      ItsMeButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.editEmail;
      ItsMeEditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // This cast comes after four lookups, so with a root of another type a missing earlier child
      // is reported first. The resulting field is the same object as rootView.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.textEnterEmailAddress;
      ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new EmailEntryBinding((ConstraintLayout) rootView, addEmailButton, skipButton,
          emailField, logo, container, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
