/*
 * Holds typed references to the views of a dashboard item layout: two image views, a Lottie
 * animation, a constraint group and three text views. inflate builds the tree from the layout
 * resource and passes its root to bind. bind resolves each child by id and either returns a
 * populated instance or throws, naming the first child it could not find. All references are final
 * and set once, so each instance stays tied to the one tree it was bound to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;
import com.airbnb.lottie.LottieAnimationView;

import secureauth.android.token.R;

/**
 * The constructor is private and is reached only after bind has found all seven children, so no
 * public view field is ever null.
 */
public final class BasicDashboardTotpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivLocked;

  @NonNull
  public final AppCompatImageView ivWsLed;

  @NonNull
  public final LottieAnimationView lavImage;

  @NonNull
  public final ConstraintLayout layoutGroup;

  @NonNull
  public final ItsMeTextView textTitle;

  @NonNull
  public final ItsMeTextView textTotpCode;

  @NonNull
  public final ItsMeTextView textTotpTime;

  private BasicDashboardTotpBinding(@NonNull final LinearLayout rootView,
      @NonNull final AppCompatImageView ivLocked, @NonNull final AppCompatImageView ivWsLed,
      @NonNull final LottieAnimationView lavImage, @NonNull final ConstraintLayout layoutGroup,
      @NonNull final ItsMeTextView textTitle, @NonNull final ItsMeTextView textTotpCode,
      @NonNull final ItsMeTextView textTotpTime) {
    this.rootView = rootView;
    this.ivLocked = ivLocked;
    this.ivWsLed = ivWsLed;
    this.lavImage = lavImage;
    this.layoutGroup = layoutGroup;
    this.textTitle = textTitle;
    this.textTotpCode = textTotpCode;
    this.textTotpTime = textTotpTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasicDashboardTotpBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with false and attaching by hand makes inflate return the layout's own top view
    // rather than the parent, and bind needs that view as its root; a true attachToParent requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_basic_dashboard_totp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in a fixed order and stops at the first null lookup. For example, if
   * ivLocked and iv_ws_led are present but lav_image is absent, id still holds R.id.lav_image at
   * the break, so the message names that resource.
   */
  @NonNull
  public static BasicDashboardTotpBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivLocked;
      AppCompatImageView ivLocked = ViewBindings.findChildViewById(rootView, id);
      if (ivLocked == null) {
        break missingId;
      }

      id = R.id.iv_ws_led;
      AppCompatImageView ivWsLed = ViewBindings.findChildViewById(rootView, id);
      if (ivWsLed == null) {
        break missingId;
      }

      id = R.id.lav_image;
      LottieAnimationView lavImage = ViewBindings.findChildViewById(rootView, id);
      if (lavImage == null) {
        break missingId;
      }

      id = R.id.layoutGroup;
      ConstraintLayout layoutGroup = ViewBindings.findChildViewById(rootView, id);
      if (layoutGroup == null) {
        break missingId;
      }

      id = R.id.textTitle;
      ItsMeTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textTotpCode;
      ItsMeTextView textTotpCode = ViewBindings.findChildViewById(rootView, id);
      if (textTotpCode == null) {
        break missingId;
      }

      id = R.id.textTotpTime;
      ItsMeTextView textTotpTime = ViewBindings.findChildViewById(rootView, id);
      if (textTotpTime == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here, even after all children were found.
      return new BasicDashboardTotpBinding((LinearLayout) rootView, ivLocked, ivWsLed, lavImage,
          layoutGroup, textTitle, textTotpCode, textTotpTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
