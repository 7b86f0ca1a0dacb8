/*
 * Wraps an already inflated layout, rooted in a ConstraintLayout, that holds five buttons, an
 * image and two text views. Only bind is provided, so the caller inflates the layout and passes
 * its root. bind resolves each child in a fixed order and takes the root itself as the layout
 * field. It builds the binding only once all eight lookups pass; otherwise it throws with the
 * first absent id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class VerificationMethodsBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final ItsMeButton btnEmail;

@NonNull
public final ItsMeButton btnMessage;

@NonNull
public final ItsMeButton btnPushToOtherDevices;

@NonNull
public final ItsMeButton btnSecurityQuestion;

@NonNull
public final ItsMeButton btnTotp;

@NonNull
public final AppCompatImageView imageAcceptto;

/**
 * layout is the root view itself; getRoot() returns the same object.
 */
@NonNull
public final ConstraintLayout layout;

@NonNull
public final ItsMeTextView textDescription;

@NonNull
public final ItsMeTextView textTitle;

/**
 * The five button parameters share one type and come first. Their order must match the fields,
 * since a swap would still compile.
 */
private VerificationMethodsBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnEmail,
      @NonNull ItsMeButton btnMessage, @NonNull ItsMeButton btnPushToOtherDevices,
      @NonNull ItsMeButton btnSecurityQuestion, @NonNull ItsMeButton btnTotp,
      @NonNull AppCompatImageView imageAcceptto, @NonNull ConstraintLayout layout,
      @NonNull ItsMeTextView textDescription, @NonNull ItsMeTextView textTitle) {
    this.rootView = rootView;
    this.btnEmail = btnEmail;
    this.btnMessage = btnMessage;
    this.btnPushToOtherDevices = btnPushToOtherDevices;
    this.btnSecurityQuestion = btnSecurityQuestion;
    this.btnTotp = btnTotp;
    this.imageAcceptto = imageAcceptto;
    this.layout = layout;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerificationMethodsBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so at the throw it holds the id of the child that was
    // absent.
    int id;
    missingId: {
      // Buttons are resolved in declaration order. With btnSecurityQuestion absent, for example,
      // the first three buttons were found and the message names btnSecurityQuestion.
      id = R.id.btnEmail;
      ItsMeButton btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btnMessage;
      ItsMeButton btnMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnMessage == null) {
        break missingId;
      }

      id = R.id.btnPushToOtherDevices;
      ItsMeButton btnPushToOtherDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnPushToOtherDevices == null) {
        break missingId;
      }

      id = R.id.btnSecurityQuestion;
      ItsMeButton btnSecurityQuestion = ViewBindings.findChildViewById(rootView, id);
      if (btnSecurityQuestion == null) {
        break missingId;
      }

      id = R.id.btnTotp;
      ItsMeButton btnTotp = ViewBindings.findChildViewById(rootView, id);
      if (btnTotp == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView imageAcceptto = ViewBindings.findChildViewById(rootView, id);
      if (imageAcceptto == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root of the wrong type throws ClassCastException only
      // when all buttons and the image were found.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.textDescription;
      ItsMeTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The first argument casts rootView again; it and layout refer to one object.
      return new VerificationMethodsBinding((ConstraintLayout) rootView, btnEmail, btnMessage,
          btnPushToOtherDevices, btnSecurityQuestion, btnTotp, imageAcceptto, layout,
          textDescription, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
