/*
 * Binds an MFA tag row, rooted at a ConstraintLayout, to typed fields: two inner
 * ConstraintLayouts, two image views, an animation view and three text views. bind looks these up
 * by id under the given root in a fixed order. It builds the binding when all are present and
 * throws with the first missing id otherwise.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;
import com.airbnb.lottie.LottieAnimationView;

import secureauth.android.token.R;

public final class MfaTagBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMfaTag;

  @NonNull
  public final ConstraintLayout clTagColor;

  /**
   * ivOffline and ivToggleRow are both AppCompatImageView. Only their ids, iv_offline and
   * iv_toggle_row, tell them apart in bind.
   */
  @NonNull
  public final AppCompatImageView ivOffline;

  @NonNull
  public final AppCompatImageView ivToggleRow;

  @NonNull
  public final LottieAnimationView lavImage;

  @NonNull
  public final ItsMeTextView textSubtitleDate;

  @NonNull
  public final ItsMeTextView textTitle;

  @NonNull
  public final ItsMeTextView tvMfaTag;

  /**
   * Private, so bind is the only way in. Arguments must follow this order because several
   * parameters share a type, and a swap would compile without complaint.
   */
  private MfaTagBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clMfaTag,
      @NonNull ConstraintLayout clTagColor, @NonNull AppCompatImageView ivOffline,
      @NonNull AppCompatImageView ivToggleRow, @NonNull LottieAnimationView lavImage,
      @NonNull ItsMeTextView textSubtitleDate, @NonNull ItsMeTextView textTitle,
      @NonNull ItsMeTextView tvMfaTag) {
    this.rootView = rootView;
    this.clMfaTag = clMfaTag;
    this.clTagColor = clTagColor;
    this.ivOffline = ivOffline;
    this.ivToggleRow = ivToggleRow;
    this.lavImage = lavImage;
    this.textSubtitleDate = textSubtitleDate;
    this.textTitle = textTitle;
    this.tvMfaTag = tvMfaTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Resolves the eight children under rootView. It returns a binding, or throws a
   * NullPointerException naming the first id with no matching view.
   */
  @NonNull
  public static MfaTagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, so with both cl_mfa_tag and tv_mfa_tag missing, only
      // cl_mfa_tag appears in the message.
      id = R.id.cl_mfa_tag;
      ConstraintLayout clMfaTag = ViewBindings.findChildViewById(rootView, id);
      if (clMfaTag == null) {
        break missingId;
      }

      id = R.id.cl_tag_color;
      ConstraintLayout clTagColor = ViewBindings.findChildViewById(rootView, id);
      if (clTagColor == null) {
        break missingId;
      }

      id = R.id.iv_offline;
      AppCompatImageView ivOffline = ViewBindings.findChildViewById(rootView, id);
      if (ivOffline == null) {
        break missingId;
      }

      id = R.id.iv_toggle_row;
      AppCompatImageView ivToggleRow = ViewBindings.findChildViewById(rootView, id);
      if (ivToggleRow == null) {
        break missingId;
      }

      // DashboardMfaItemBinding binds an id with the same name. The search is limited to this
      // rootView, so this finds the instance inside the tag row's own tree.
      id = R.id.lav_image;
      LottieAnimationView lavImage = ViewBindings.findChildViewById(rootView, id);
      if (lavImage == null) {
        break missingId;
      }

      id = R.id.textSubtitleDate;
      ItsMeTextView textSubtitleDate = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitleDate == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.tv_mfa_tag;
      ItsMeTextView tvMfaTag = ViewBindings.findChildViewById(rootView, id);
      if (tvMfaTag == null) {
        break missingId;
      }

      // Reached once every lookup succeeds. The cast throws ClassCastException if the root passed
      // in is not a ConstraintLayout.
      return new MfaTagBinding((ConstraintLayout) rootView, clMfaTag, clTagColor, ivOffline,
          ivToggleRow, lavImage, textSubtitleDate, textTitle, tvMfaTag);
    }
    // The break leaves id set to the failing lookup, and getResourceName turns it into its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
