/*
 * Gives typed access to a security settings screen: three headers, four switches, a
 * change-passcode text and a hint text under a ConstraintLayout root. bind resolves the nine
 * children in a fixed order and builds the binding only when all are present; the first missing id
 * is reported by name through a NullPointerException. The fields are read-only references, so any
 * switch state lives in the views themselves, not in the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.HeaderView;
import com.soldenix.style.ItsMeTextView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import secureauth.android.token.R;

public final class SecuritySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderView header1;

  @NonNull
  public final HeaderView header2;

  @NonNull
  public final HeaderView header3;

  @NonNull
  public final SwitchMaterial switchAllowFastLock;

  @NonNull
  public final SwitchMaterial switchFingerprintUnlock;

  @NonNull
  public final SwitchMaterial switchPasscode;

  @NonNull
  public final SwitchMaterial switchUseBiometrics;

  @NonNull
  public final ItsMeTextView textChangePasscode;

  /**
   * Typed as a plain TextView, unlike the other text field, so only TextView methods are available
   * through it.
   */
  @NonNull
  public final TextView textViewDisabledBiometricsHint;

  /**
   * Private; the only caller is bind, after every lookup has returned non-null.
   */
  private SecuritySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderView header1,
      @NonNull HeaderView header2, @NonNull HeaderView header3,
      @NonNull SwitchMaterial switchAllowFastLock,
      @NonNull SwitchMaterial switchFingerprintUnlock, @NonNull SwitchMaterial switchPasscode,
      @NonNull SwitchMaterial switchUseBiometrics, @NonNull ItsMeTextView textChangePasscode,
      @NonNull TextView textViewDisabledBiometricsHint) {
    this.rootView = rootView;
    this.header1 = header1;
    this.header2 = header2;
    this.header3 = header3;
    this.switchAllowFastLock = switchAllowFastLock;
    this.switchFingerprintUnlock = switchFingerprintUnlock;
    this.switchPasscode = switchPasscode;
    this.switchUseBiometrics = switchUseBiometrics;
    this.textChangePasscode = textChangePasscode;
    this.textViewDisabledBiometricsHint = textViewDisabledBiometricsHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecuritySettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Headers come first in the lookup order, so if a header and a switch are both missing, the
      // header's id is the one reported.
      id = R.id.header1;
      HeaderView header1 = ViewBindings.findChildViewById(rootView, id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.header2;
      HeaderView header2 = ViewBindings.findChildViewById(rootView, id);
      if (header2 == null) {
        break missingId;
      }

      id = R.id.header3;
      HeaderView header3 = ViewBindings.findChildViewById(rootView, id);
      if (header3 == null) {
        break missingId;
      }

      id = R.id.switchAllowFastLock;
      // findChildViewById returns the declared type by unchecked cast, so a view with this id that
      // is not a SwitchMaterial throws ClassCastException here rather than breaking out.
      SwitchMaterial switchAllowFastLock = ViewBindings.findChildViewById(rootView, id);
      if (switchAllowFastLock == null) {
        break missingId;
      }

      id = R.id.switchFingerprintUnlock;
      SwitchMaterial switchFingerprintUnlock = ViewBindings.findChildViewById(rootView, id);
      if (switchFingerprintUnlock == null) {
        break missingId;
      }

      id = R.id.switchPasscode;
      SwitchMaterial switchPasscode = ViewBindings.findChildViewById(rootView, id);
      if (switchPasscode == null) {
        break missingId;
      }

      id = R.id.switchUseBiometrics;
      SwitchMaterial switchUseBiometrics = ViewBindings.findChildViewById(rootView, id);
      if (switchUseBiometrics == null) {
        break missingId;
      }

      id = R.id.textChangePasscode;
      ItsMeTextView textChangePasscode = ViewBindings.findChildViewById(rootView, id);
      if (textChangePasscode == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor means all nine ids resolved.
      id = R.id.textViewDisabledBiometricsHint;
      TextView textViewDisabledBiometricsHint = ViewBindings.findChildViewById(rootView, id);
      if (textViewDisabledBiometricsHint == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout fails after all
      // lookups with ClassCastException.
      return new SecuritySettingsBinding((ConstraintLayout) rootView, header1, header2, header3,
          switchAllowFastLock, switchFingerprintUnlock, switchPasscode, switchUseBiometrics,
          textChangePasscode, textViewDisabledBiometricsHint);
    }
    // Example: header1 to switchPasscode are found and switchUseBiometrics is missing, so id
    // equals R.id.switchUseBiometrics and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
