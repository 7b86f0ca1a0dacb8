package com.soldenix.common.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class FragmentHidAuditSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat auditSwitch;

  @NonNull
  public final TextView descriptionText;

  private FragmentHidAuditSetupBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat auditSwitch, @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.auditSwitch = auditSwitch;
    this.descriptionText = descriptionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first required child not found, and ClassCastException
   * if rootView is not a LinearLayout.
   */
  @NonNull
  public static FragmentHidAuditSetupBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view's id.
    missingId: {
      id = R.id.auditSwitch;
      SwitchCompat auditSwitch = ViewBindings.findChildViewById(rootView, id);
      if (auditSwitch == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      return new FragmentHidAuditSetupBinding((LinearLayout) rootView, auditSwitch,
          descriptionText);
    }
    // getResourceName gives the full name, such as package:id/auditSwitch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
