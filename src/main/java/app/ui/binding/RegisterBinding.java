/*
 * Binds a registration screen with a ConstraintLayout root. It holds a register button, a
 * terms-and-conditions checkbox and text inside a LinearLayout, a logo, a camera PreviewView and
 * two instruction texts. bind is the only factory; it checks the eight children by id in a fixed
 * order and throws a NullPointerException naming the first absent id. On success the private
 * constructor stores every view in a final field, and main and getRoot() both give the root view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class RegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnRegister;

  @NonNull
  public final CheckBox checkBoxTermsAndConditions;

  @NonNull
  public final AppCompatImageView imageLogoItsMe;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final LinearLayout linearTermsAndConditions;

  /**
   * previewView is a CameraX PreviewView; this holder only exposes it and does no camera setup
   * itself.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ItsMeTextView textPairYourDevice;

  @NonNull
  public final ItsMeTextView textScanYourQrCode;

  @NonNull
  public final ItsMeTextView textTermsAndConditions;

  private RegisterBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnRegister,
      @NonNull CheckBox checkBoxTermsAndConditions, @NonNull AppCompatImageView imageLogoItsMe,
      @NonNull ConstraintLayout main, @NonNull LinearLayout linearTermsAndConditions,
      @NonNull PreviewView previewView, @NonNull ItsMeTextView textPairYourDevice,
      @NonNull ItsMeTextView textScanYourQrCode, @NonNull ItsMeTextView textTermsAndConditions) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.checkBoxTermsAndConditions = checkBoxTermsAndConditions;
    this.imageLogoItsMe = imageLogoItsMe;
    this.main = main;
    this.linearTermsAndConditions = linearTermsAndConditions;
    this.previewView = previewView;
    this.textPairYourDevice = textPairYourDevice;
    this.textScanYourQrCode = textScanYourQrCode;
    this.textTermsAndConditions = textTermsAndConditions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Lookup order here, not layout order, decides which id the error names when several are
    // absent. For example, with preview_view and textScanYourQrCode both gone, the message names
    // preview_view.
    missingId: {
      id = R.id.btnRegister;
      ItsMeButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.checkBoxTermsAndConditions;
      // The typed lookup casts to CheckBox, so the view with this id must be a CheckBox or a
      // subclass.
      CheckBox checkBoxTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.imageLogoItsMe;
      AppCompatImageView imageLogoItsMe = ViewBindings.findChildViewById(rootView, id);
      if (imageLogoItsMe == null) {
        break missingId;
      }

      // main comes from casting the root, so unlike the eight lookups it cannot trigger the
      // missing-id path; a root that is not a ConstraintLayout throws ClassCastException instead.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.linearTermsAndConditions;
      LinearLayout linearTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (linearTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.textPairYourDevice;
      ItsMeTextView textPairYourDevice = ViewBindings.findChildViewById(rootView, id);
      if (textPairYourDevice == null) {
        break missingId;
      }

      id = R.id.textScanYourQrCode;
      ItsMeTextView textScanYourQrCode = ViewBindings.findChildViewById(rootView, id);
      if (textScanYourQrCode == null) {
        break missingId;
      }

      id = R.id.textTermsAndConditions;
      ItsMeTextView textTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (textTermsAndConditions == null) {
        break missingId;
      }

      // The root is cast again for the rootView field, giving the same object as main.
      return new RegisterBinding((ConstraintLayout) rootView, btnRegister,
          checkBoxTermsAndConditions, imageLogoItsMe, main, linearTermsAndConditions, previewView,
          textPairYourDevice, textScanYourQrCode, textTermsAndConditions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
