/*
 * Binds a start/stop screen: two buttons, an image, a button row, two label and value pairs of
 * text views, and a status text view are looked up under a caller-supplied root. Only bind exists,
 * so the layout must already be inflated, and its root must be a ConstraintLayout, which is also
 * stored as layoutContent. The holder is built only once every lookup succeeds. The first missing
 * id ends binding with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;

import secureauth.android.token.R;

public final class StartStopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnStart;

  @NonNull
  public final ItsMeButton btnStop;

  @NonNull
  public final AppCompatImageView imageAcceptto;

  /**
   * Has its own id. btnStart and btnStop are found from the root, not from this row, so bind
   * succeeds wherever they sit under the root.
   */
  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final ConstraintLayout layoutContent;

  /**
   * Declared as plain TextView, so the layout may use any TextView subclass for these ids.
   */
  @NonNull
  public final TextView textIdentifier;

  @NonNull
  public final TextView textIdentifierValue;

  @NonNull
  public final TextView textUuid;

  @NonNull
  public final TextView textUuidValue;

  @NonNull
  public final TextView tvStatus;

  private StartStopBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnStart,
      @NonNull ItsMeButton btnStop, @NonNull AppCompatImageView imageAcceptto,
      @NonNull LinearLayout layoutButtons, @NonNull ConstraintLayout layoutContent,
      @NonNull TextView textIdentifier, @NonNull TextView textIdentifierValue,
      @NonNull TextView textUuid, @NonNull TextView textUuidValue, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.imageAcceptto = imageAcceptto;
    this.layoutButtons = layoutButtons;
    this.layoutContent = layoutContent;
    this.textIdentifier = textIdentifier;
    this.textIdentifierValue = textIdentifierValue;
    this.textUuid = textUuid;
    this.textUuidValue = textUuidValue;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartStopBinding bind(@NonNull View rootView) {
    // id holds the last id looked up; leaving the block reports it as missing.
    int id;
    missingId: {
      // If btnStart and tv_status are both absent, the exception names btnStart, because lookups
      // stop at the first null.
      id = R.id.btnStart;
      ItsMeButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btnStop;
      ItsMeButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView imageAcceptto = ViewBindings.findChildViewById(rootView, id);
      if (imageAcceptto == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      // The root is reused as layoutContent without a lookup. id still holds R.id.layoutButtons,
      // but no break can happen at this step.
      ConstraintLayout layoutContent = (ConstraintLayout) rootView;

      id = R.id.text_identifier;
      TextView textIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (textIdentifier == null) {
        break missingId;
      }

      id = R.id.text_identifier_value;
      TextView textIdentifierValue = ViewBindings.findChildViewById(rootView, id);
      if (textIdentifierValue == null) {
        break missingId;
      }

      id = R.id.text_uuid;
      TextView textUuid = ViewBindings.findChildViewById(rootView, id);
      if (textUuid == null) {
        break missingId;
      }

      // Fields and ids differ in style, as with textUuidValue for text_uuid_value, so a renamed id
      // in the layout has to be matched here.
      id = R.id.text_uuid_value;
      TextView textUuidValue = ViewBindings.findChildViewById(rootView, id);
      if (textUuidValue == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Eleven arguments in constructor order. The five TextView arguments share one type, so a
      // swap would compile and bind the wrong views.
      return new StartStopBinding((ConstraintLayout) rootView, btnStart, btnStop, imageAcceptto,
          layoutButtons, layoutContent, textIdentifier, textIdentifierValue, textUuid,
          textUuidValue, tvStatus);
    }
    // Only reached through a break, so id names the one view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
