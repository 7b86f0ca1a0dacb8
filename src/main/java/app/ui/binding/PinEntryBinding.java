/*
 * Binds a pre-inflated layout with a ConstraintLayout root and six required descendants: an image
 * button, a button, an edit text, an image and two text views. bind looks them up in field order
 * and builds the binding only when all six are found; otherwise it throws with the name of the
 * first missing id. contentLayout is the root itself rather than a separate descendant.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class PinEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnClose;

  @NonNull
  public final ItsMeButton btnGo;

  @NonNull
  public final ItsMeEditText etPin;

  @NonNull
  public final AppCompatImageView ivLock;

  /**
   * This is the same object as rootView, because bind assigns it from the root cast; reading
   * contentLayout and calling getRoot() give the same view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ItsMeTextView tvPinSubtitle;

  @NonNull
  public final ItsMeTextView tvPinTitle;

  private PinEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnClose, @NonNull ItsMeButton btnGo,
      @NonNull ItsMeEditText etPin, @NonNull AppCompatImageView ivLock,
      @NonNull ConstraintLayout contentLayout, @NonNull ItsMeTextView tvPinSubtitle,
      @NonNull ItsMeTextView tvPinTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnGo = btnGo;
    this.etPin = etPin;
    this.ivLock = ivLock;
    this.contentLayout = contentLayout;
    this.tvPinSubtitle = tvPinSubtitle;
    this.tvPinTitle = tvPinTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // btnClose must be an AppCompatImageButton and btnGo a button of the declared type. A view
      // with the right id but a different type fails with ClassCastException at the assignment,
      // not through the missing-id path.
      id = R.id.btn_close;
      AppCompatImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_go;
      ItsMeButton btnGo = ViewBindings.findChildViewById(rootView, id);
      if (btnGo == null) {
        break missingId;
      }

      id = R.id.et_pin;
      ItsMeEditText etPin = ViewBindings.findChildViewById(rootView, id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.iv_lock;
      AppCompatImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      // This cast sits between lookups. A root of another type is caught only after the first four
      // lookups succeed, and the cast then throws ClassCastException before the two title text
      // views are checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.tv_pin_subtitle;
      ItsMeTextView tvPinSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPinSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_pin_title;
      ItsMeTextView tvPinTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPinTitle == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as contentLayout.
      return new PinEntryBinding((ConstraintLayout) rootView, btnClose, btnGo, etPin, ivLock,
          contentLayout, tvPinSubtitle, tvPinTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
