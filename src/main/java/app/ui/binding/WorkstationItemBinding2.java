/*
 * Binds a row layout with a settings image button, two constraint groups, two image views and four
 * text views. Only bind is provided, so the row must be inflated elsewhere and its root handed in.
 * bind resolves the nine children in a fixed order and either returns an instance holding all of
 * them or throws naming the first one it could not find. The root must be a ConstraintLayout and
 * is not itself one of the nine.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Each public field refers to a view inside the bound tree. Since the constructor is private and
 * called only from bind, any instance that exists has all nine set.
 */
public final class WorkstationItemBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnSettings;

  @NonNull
  public final ConstraintLayout constraintEndLayout;

  @NonNull
  public final ConstraintLayout constraintTitle;

  @NonNull
  public final AppCompatImageView imageWorkstationGroup;

  @NonNull
  public final AppCompatImageView ivPinned;

  @NonNull
  public final ItsMeTextView textStatus;

  @NonNull
  public final ItsMeTextView textSubtitle;

  @NonNull
  public final ItsMeTextView textTitle;

  /**
   * Typed as a plain AppCompatTextView, unlike the other three text views, so its lookup must find
   * that type or a subclass.
   */
  @NonNull
  public final AppCompatTextView vdiBadge;

  private WorkstationItemBinding2(@NonNull final ConstraintLayout rootView,
      @NonNull final AppCompatImageButton btnSettings,
      @NonNull final ConstraintLayout constraintEndLayout,
      @NonNull final ConstraintLayout constraintTitle,
      @NonNull final AppCompatImageView imageWorkstationGroup,
      @NonNull final AppCompatImageView ivPinned, @NonNull final ItsMeTextView textStatus,
      @NonNull final ItsMeTextView textSubtitle, @NonNull final ItsMeTextView textTitle,
      @NonNull final AppCompatTextView vdiBadge) {
    this.rootView = rootView;
    this.btnSettings = btnSettings;
    this.constraintEndLayout = constraintEndLayout;
    this.constraintTitle = constraintTitle;
    this.imageWorkstationGroup = imageWorkstationGroup;
    this.ivPinned = ivPinned;
    this.textStatus = textStatus;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
    this.vdiBadge = vdiBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Because lookups run in order and stop at the first null, a row missing both iv_pinned and
   * vdiBadge reports only iv_pinned; once that one is present, rebinding would then report
   * vdiBadge.
   */
  @NonNull
  public static WorkstationItemBinding2 bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnSettings;
      AppCompatImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.constraintEndLayout;
      // The two constraint groups are searched beneath the root, so the root cannot stand in for
      // either; each must be a ConstraintLayout or the assignment fails with ClassCastException.
      ConstraintLayout constraintEndLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintEndLayout == null) {
        break missingId;
      }

      id = R.id.constraintTitle;
      ConstraintLayout constraintTitle = ViewBindings.findChildViewById(rootView, id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.imageWorkstationGroup;
      AppCompatImageView imageWorkstationGroup = ViewBindings.findChildViewById(rootView, id);
      if (imageWorkstationGroup == null) {
        break missingId;
      }

      id = R.id.iv_pinned;
      AppCompatImageView ivPinned = ViewBindings.findChildViewById(rootView, id);
      if (ivPinned == null) {
        break missingId;
      }

      id = R.id.textStatus;
      ItsMeTextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      ItsMeTextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.vdiBadge;
      AppCompatTextView vdiBadge = ViewBindings.findChildViewById(rootView, id);
      if (vdiBadge == null) {
        break missingId;
      }

      // This cast is reached only after all nine lookups succeed, so a wrongly typed root is
      // reported last.
      return new WorkstationItemBinding2((ConstraintLayout) rootView, btnSettings,
          constraintEndLayout, constraintTitle, imageWorkstationGroup, ivPinned, textStatus,
          textSubtitle, textTitle, vdiBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
