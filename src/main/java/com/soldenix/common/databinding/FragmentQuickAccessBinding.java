package com.soldenix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.soldenix.common.ui.views.HeaderView;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class FragmentQuickAccessBinding implements ViewBinding {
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

  @NonNull
  public final TextView textViewDisabledBiometricsHint;

  private FragmentQuickAccessBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull HeaderView header1,
      @NonNull HeaderView header2,
      @NonNull HeaderView header3,
      @NonNull SwitchMaterial switchAllowFastLock,
      @NonNull SwitchMaterial switchFingerprintUnlock,
      @NonNull SwitchMaterial switchPasscode,
      @NonNull SwitchMaterial switchUseBiometrics,
      @NonNull ItsMeTextView textChangePasscode,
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
  public static FragmentQuickAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuickAccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_quick_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickAccessBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      id = R.id.textViewDisabledBiometricsHint;
      TextView textViewDisabledBiometricsHint = ViewBindings.findChildViewById(rootView, id);
      if (textViewDisabledBiometricsHint == null) {
        break missingId;
      }

      return new FragmentQuickAccessBinding((ConstraintLayout) rootView, header1, header2, header3, switchAllowFastLock, switchFingerprintUnlock, switchPasscode, switchUseBiometrics, textChangePasscode, textViewDisabledBiometricsHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
