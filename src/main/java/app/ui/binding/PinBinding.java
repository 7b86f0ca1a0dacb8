/*
 * Binds a PIN entry screen: close and go buttons, an edit text for the PIN, a lock image and title
 * and subtitle texts on a ConstraintLayout root. Only bind exists, so the caller inflates the
 * layout and passes its root. bind finds six children by id, and the constructor stores them. The
 * container field holds the root itself.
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

public final class PinBinding implements ViewBinding {
  private PinBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageButton btnClose,
                     @NonNull ItsMeButton btnGo, @NonNull ItsMeEditText etPin,
                     @NonNull AppCompatImageView ivLock, @NonNull ConstraintLayout container,
                     @NonNull ItsMeTextView tvPinSubtitle, @NonNull ItsMeTextView tvPinTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnGo = btnGo;
    this.etPin = etPin;
    this.ivLock = ivLock;
    this.container = container;
    this.tvPinSubtitle = tvPinSubtitle;
    this.tvPinTitle = tvPinTitle;
  }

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

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView tvPinSubtitle;

  @NonNull
  public final ItsMeTextView tvPinTitle;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Ids are checked in the order btn_close, btn_go, et_pin, iv_lock, tv_pin_subtitle,
   * tv_pin_title, and the first one absent is the one reported. For example, a layout lacking both
   * et_pin and tv_pin_title reports et_pin.
   */
  @NonNull
  public static PinBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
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

      // This cast sits between the lookups. A root that is not a ConstraintLayout fails here only
      // after the first four ids were found, and any of those four that is missing is reported
      // before the type is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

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

      return new PinBinding((ConstraintLayout) rootView, btnClose, btnGo, etPin, ivLock, container,
          tvPinSubtitle, tvPinTitle);
    }
    // The message carries the full resource name of the first missing id, such as
    // "<package>:id/tv_pin_title", so a layout edit that drops a view is named exactly at bind
    // time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
