/*
 * Wraps an already inflated layout, whose root is a ConstraintLayout, with typed references to its
 * three buttons, code field, image and title. Only bind is offered, so callers inflate the layout
 * themselves and pass its root. bind resolves each child in a fixed order and, if one is absent,
 * throws with that child's id before any binding object exists.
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

public final class ConfirmationCodeBinding2 implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final ItsMeButton btnResendSms;

@NonNull
public final ItsMeButton btnSkip;

@NonNull
public final ItsMeButton btnVerify;

@NonNull
public final ItsMeEditText editConfirmationCode;

@NonNull
public final AppCompatImageView imageAcceptto;

/**
 * Refers to the same object as the root; bind takes it by casting rootView, not by a lookup.
 */
@NonNull
public final ConstraintLayout layout;

@NonNull
public final ItsMeTextView textStepTitle;

private ConfirmationCodeBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeButton btnResendSms, @NonNull ItsMeButton btnSkip,
      @NonNull ItsMeButton btnVerify, @NonNull ItsMeEditText editConfirmationCode,
      @NonNull AppCompatImageView imageAcceptto, @NonNull ConstraintLayout layout,
      @NonNull ItsMeTextView textStepTitle) {
    this.rootView = rootView;
    this.btnResendSms = btnResendSms;
    this.btnSkip = btnSkip;
    this.btnVerify = btnVerify;
    this.editConfirmationCode = editConfirmationCode;
    this.imageAcceptto = imageAcceptto;
    this.layout = layout;
    this.textStepTitle = textStepTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmationCodeBinding2 bind(@NonNull View rootView) {
    // id is set before every lookup and so before every break. This satisfies definite assignment
    // at the throw and makes the message name the failing child.
    int id;
    missingId: {
      id = R.id.btnResendSms;
      ItsMeButton btnResendSms = ViewBindings.findChildViewById(rootView, id);
      if (btnResendSms == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      ItsMeButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      ItsMeButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.editConfirmationCode;
      // If the view under this id is not the declared edit-text type, the generic assignment
      // throws ClassCastException instead of breaking.
      ItsMeEditText editConfirmationCode = ViewBindings.findChildViewById(rootView, id);
      if (editConfirmationCode == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView imageAcceptto = ViewBindings.findChildViewById(rootView, id);
      if (imageAcceptto == null) {
        break missingId;
      }

      // This cast happens before textStepTitle is checked, so a root that is not a
      // ConstraintLayout throws ClassCastException even when a later child is also absent.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.textStepTitle;
      ItsMeTextView textStepTitle = ViewBindings.findChildViewById(rootView, id);
      if (textStepTitle == null) {
        break missingId;
      }

      return new ConfirmationCodeBinding2((ConstraintLayout) rootView, btnResendSms, btnSkip,
          btnVerify, editConfirmationCode, imageAcceptto, layout, textStepTitle);
    }
    // Reached only through a break; the resource name is resolved here so the message carries a
    // readable id rather than the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
