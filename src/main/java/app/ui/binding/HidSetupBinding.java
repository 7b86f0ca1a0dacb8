/*
 * Gives typed access to a setup form inside a ConstraintLayout: a register button, an
 * invitation-code input and two text views for title and steps. Callers pass an existing tree to
 * bind. bind finds each child by id in a fixed order and reuses the root as container. It throws
 * with the first missing id if any lookup fails.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bravora.hidsdk.views.InviteCodeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class HidSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton registerButton;

  /**
   * The field type is a custom EditText subclass, so the view under editInvitationCode must be of
   * that type for the assignment to hold.
   */
  @NonNull
  public final InviteCodeEditText invitationCodeEdit;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView setupStepsText;

  @NonNull
  public final ItsMeTextView setupTitleText;

  private HidSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton registerButton, @NonNull InviteCodeEditText invitationCodeEdit,
      @NonNull ConstraintLayout container, @NonNull ItsMeTextView setupStepsText,
      @NonNull ItsMeTextView setupTitleText) {
    this.rootView = rootView;
    this.registerButton = registerButton;
    this.invitationCodeEdit = invitationCodeEdit;
    this.container = container;
    this.setupStepsText = setupStepsText;
    this.setupTitleText = setupTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The root is cast only after btnRegister and editInvitationCode are found. A tree missing
   * either reports that id before a wrong root type would throw ClassCastException.
   */
  @NonNull
  public static HidSetupBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Order of checks: btnRegister, editInvitationCode, tv_hid_setup_steps, tv_hid_setup_title.
    // Only the first missing one appears in the error.
    missingId: {
      id = R.id.btnRegister;
      AppCompatButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.editInvitationCode;
      InviteCodeEditText invitationCodeEdit = ViewBindings.findChildViewById(rootView, id);
      if (invitationCodeEdit == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.tv_hid_setup_steps;
      ItsMeTextView setupStepsText = ViewBindings.findChildViewById(rootView, id);
      if (setupStepsText == null) {
        break missingId;
      }

      id = R.id.tv_hid_setup_title;
      ItsMeTextView setupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (setupTitleText == null) {
        break missingId;
      }

      return new HidSetupBinding((ConstraintLayout) rootView, registerButton, invitationCodeEdit,
          container, setupStepsText, setupTitleText);
    }
    // Example: with both inputs present but tv_hid_setup_steps absent, id is
    // R.id.tv_hid_setup_steps and the title view is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
