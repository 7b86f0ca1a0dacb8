/*
 * Binds a pre-inflated layout with a ConstraintLayout root that holds a CameraX PreviewView, a
 * LinearLayout, six text views and an included toolbar exposed as a nested ToolbarBinding. bind
 * checks each id in a fixed order and builds the toolbar binding as soon as its container is
 * found. If any lookup returns null, it throws with the first missing id. The caller inflates the
 * layout; this class only holds the references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ToolbarBinding;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class QrScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llQrcodeTypes;

  /**
   * PreviewView is the camera preview view from the CameraX view library; the binding only stores
   * the reference and does no camera setup itself.
   */
  @NonNull
  public final PreviewView previewView;

  /**
   * toolbar is a binding object rather than a view, so its views are reached through it. The
   * container view it was built from is not stored here.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final ItsMeTextView tvAcceptoLogin;

  @NonNull
  public final ItsMeTextView tvBluetooth;

  @NonNull
  public final ItsMeTextView tvCp;

  @NonNull
  public final ItsMeTextView tvEnrollment;

  @NonNull
  public final ItsMeTextView tvPairingAccount;

  @NonNull
  public final ItsMeTextView tvTotp;

  private QrScanBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout llQrcodeTypes,
      @NonNull PreviewView previewView, @NonNull ToolbarBinding toolbar,
      @NonNull ItsMeTextView tvAcceptoLogin, @NonNull ItsMeTextView tvBluetooth,
      @NonNull ItsMeTextView tvCp, @NonNull ItsMeTextView tvEnrollment,
      @NonNull ItsMeTextView tvPairingAccount, @NonNull ItsMeTextView tvTotp) {
    this.rootView = rootView;
    this.llQrcodeTypes = llQrcodeTypes;
    this.previewView = previewView;
    this.toolbar = toolbar;
    this.tvAcceptoLogin = tvAcceptoLogin;
    this.tvBluetooth = tvBluetooth;
    this.tvCp = tvCp;
    this.tvEnrollment = tvEnrollment;
    this.tvPairingAccount = tvPairingAccount;
    this.tvTotp = tvTotp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrScanBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ll_qrcode_types;
      LinearLayout llQrcodeTypes = ViewBindings.findChildViewById(rootView, id);
      if (llQrcodeTypes == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // The toolbar binding is built before the six text views are checked, so if one of them is
      // missing, this binding is discarded with the rest. Any exception from ToolbarBinding.bind
      // also escapes here, before those checks run.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbarContainer);

      // From here the six text views are looked up in field order. For example, if tv_cp is
      // missing, id holds R.id.tv_cp at the break, and tv_enrollment, tv_pairing_account and
      // tv_totp are never looked up.
      id = R.id.tv_acceppto_login;
      ItsMeTextView tvAcceptoLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvAcceptoLogin == null) {
        break missingId;
      }

      id = R.id.tv_bluetooth;
      ItsMeTextView tvBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvBluetooth == null) {
        break missingId;
      }

      id = R.id.tv_cp;
      ItsMeTextView tvCp = ViewBindings.findChildViewById(rootView, id);
      if (tvCp == null) {
        break missingId;
      }

      id = R.id.tv_enrollment;
      ItsMeTextView tvEnrollment = ViewBindings.findChildViewById(rootView, id);
      if (tvEnrollment == null) {
        break missingId;
      }

      id = R.id.tv_pairing_account;
      ItsMeTextView tvPairingAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingAccount == null) {
        break missingId;
      }

      id = R.id.tv_totp;
      ItsMeTextView tvTotp = ViewBindings.findChildViewById(rootView, id);
      if (tvTotp == null) {
        break missingId;
      }

      // The root cast comes last, after all nine lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException only here.
      return new QrScanBinding((ConstraintLayout) rootView, llQrcodeTypes, previewView,
          binding_toolbar, tvAcceptoLogin, tvBluetooth, tvCp, tvEnrollment, tvPairingAccount,
          tvTotp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
