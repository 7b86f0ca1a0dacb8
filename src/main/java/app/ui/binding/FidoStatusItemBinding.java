/*
 * Binds a status row's countdown view, status image, and date and title text views to typed
 * fields. bind checks each id in turn and throws on the first absent one, so a returned holder has
 * no null field. Only bind exists, so the caller supplies the root, and it must be a
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.FidoCircleTimerView;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class FidoStatusItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FidoCircleTimerView fidoCountdown;

  @NonNull
  public final AppCompatImageView imgFidoStatus;

  @NonNull
  public final ItsMeTextView tvDate;

  @NonNull
  public final ItsMeTextView tvTitle;

  private FidoStatusItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FidoCircleTimerView fidoCountdown, @NonNull AppCompatImageView imgFidoStatus,
      @NonNull ItsMeTextView tvDate, @NonNull ItsMeTextView tvTitle) {
    this.rootView = rootView;
    this.fidoCountdown = fidoCountdown;
    this.imgFidoStatus = imgFidoStatus;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FidoStatusItemBinding bind(@NonNull View rootView) {
    // id holds the last id looked up; leaving the block reports it as missing.
    int id;
    missingId: {
      // Field names are camelCase forms of the snake_case ids, for example fidoCountdown for
      // fido_countdown. Renaming an id in the layout means changing it here too.
      id = R.id.fido_countdown;
      FidoCircleTimerView fidoCountdown = ViewBindings.findChildViewById(rootView, id);
      if (fidoCountdown == null) {
        break missingId;
      }

      id = R.id.img_fido_status;
      AppCompatImageView imgFidoStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgFidoStatus == null) {
        break missingId;
      }

      id = R.id.tv_date;
      ItsMeTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ItsMeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new FidoStatusItemBinding((ConstraintLayout) rootView, fidoCountdown, imgFidoStatus,
          tvDate, tvTitle);
    }
    // If tv_date were missing, id would still hold R.id.tv_date here and the message would name
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
