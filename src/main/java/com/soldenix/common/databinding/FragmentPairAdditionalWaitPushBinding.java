package com.soldenix.common.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class FragmentPairAdditionalWaitPushBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeTextView titleText;

  @NonNull
  public final ItsMeTextView descriptionText;

  @NonNull
  public final ItsMeButton resendButton;

  @NonNull
  public final ItsMeButton chooseMethodButton;

  private FragmentPairAdditionalWaitPushBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItsMeTextView titleText, @NonNull ItsMeTextView descriptionText,
      @NonNull ItsMeButton resendButton, @NonNull ItsMeButton chooseMethodButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.resendButton = resendButton;
    this.chooseMethodButton = chooseMethodButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Views are checked in field order; this throws NullPointerException naming the first one
   * missing, and ClassCastException if rootView is not a ConstraintLayout.
   */
  @NonNull
  public static FragmentPairAdditionalWaitPushBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Field names differ from the layout ids here: titleText comes from textStepTitle.
      id = R.id.textStepTitle;
      ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // descriptionText comes from textStepDescription; renaming either id in the layout makes
      // this lookup fail.
      id = R.id.textStepDescription;
      ItsMeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.resendButton;
      ItsMeButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.chooseMethodButton;
      ItsMeButton chooseMethodButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseMethodButton == null) {
        break missingId;
      }

      return new FragmentPairAdditionalWaitPushBinding((ConstraintLayout) rootView, titleText,
          descriptionText, resendButton, chooseMethodButton);
    }
    // id is the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
