/*
 * Gives typed access to a success screen with a button, an image and two texts under a
 * ConstraintLayout root. bind looks these up in order, taking the root itself as container. It
 * builds the binding only when all four children exist; otherwise it throws naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class SuccessStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnGo;

  @NonNull
  public final AppCompatImageView ivSuccess;

  /**
   * Same object as rootView, obtained by cast rather than lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView tvSuccess;

  @NonNull
  public final ItsMeTextView tvSuccessSubtitle;

  /**
   * Private; only bind calls it, after all four lookups return non-null.
   */
  private SuccessStepBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnGo,
      @NonNull AppCompatImageView ivSuccess, @NonNull ConstraintLayout container,
      @NonNull ItsMeTextView tvSuccess, @NonNull ItsMeTextView tvSuccessSubtitle) {
    this.rootView = rootView;
    this.btnGo = btnGo;
    this.ivSuccess = ivSuccess;
    this.container = container;
    this.tvSuccess = tvSuccess;
    this.tvSuccessSubtitle = tvSuccessSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuccessStepBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btn_go;
      ItsMeButton btnGo = ViewBindings.findChildViewById(rootView, id);
      if (btnGo == null) {
        break missingId;
      }

      id = R.id.iv_success;
      AppCompatImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccess == null) {
        break missingId;
      }

      // Cast after the button and image lookups. If either is missing, the missing-id error wins;
      // otherwise a root that is not a ConstraintLayout throws ClassCastException before the text
      // lookups.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.tv_success;
      ItsMeTextView tvSuccess = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccess == null) {
        break missingId;
      }

      id = R.id.tv_success_subtitle;
      ItsMeTextView tvSuccessSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessSubtitle == null) {
        break missingId;
      }

      return new SuccessStepBinding((ConstraintLayout) rootView, btnGo, ivSuccess, container,
          tvSuccess, tvSuccessSubtitle);
    }
    // For example, with btn_go and iv_success found and tv_success absent, id is R.id.tv_success
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
