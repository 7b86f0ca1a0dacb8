/*
 * Maps the children of a door-unlock screen root to typed fields: an open-door button, arrow and
 * opened-door images with their containers, a no-keys message, a swipe-to-refresh container, a
 * title, two line views and a ViewPager of keys. bind is the only factory; it expects an already
 * inflated root, looks up each required child in a fixed order and throws on the first absent one,
 * naming its resource. On success the private constructor stores the references, and getRoot
 * returns the root, which also fills layoutProcess.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class DoorKeysBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnOpenDoor;

  @NonNull
  public final AppCompatImageView imageArrows;

  @NonNull
  public final AppCompatImageView imageDoorOpened;

  @NonNull
  public final ConstraintLayout layoutArrows;

  @NonNull
  public final ConstraintLayout layoutDoorOpened;

  /**
   * A plain LinearLayout, unlike the ConstraintLayout containers around it, so the declared type
   * must match the layout or the lookup throws ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutNoKeys;

  /**
   * Same object as rootView; bind assigns it from the root rather than from an id.
   */
  @NonNull
  public final ConstraintLayout layoutProcess;

  @NonNull
  public final ConstraintLayout layoutUnlock;

  /**
   * Found by id below the root, so the refresh container is a child and not the root itself.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ItsMeTextView tvNoKeys;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLine2;

  /**
   * Last lookup in bind; reaching the constructor call means all thirteen id lookups succeeded.
   */
  @NonNull
  public final ViewPager viewPagerKeys;

  /**
   * Parameter order must match the call in bind; several parameters share ConstraintLayout or View
   * types, so a swap would compile.
   */
  private DoorKeysBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ItsMeButton btnOpenDoor, @NonNull final AppCompatImageView imageArrows,
      @NonNull final AppCompatImageView imageDoorOpened,
      @NonNull final ConstraintLayout layoutArrows,
      @NonNull final ConstraintLayout layoutDoorOpened, @NonNull final LinearLayout layoutNoKeys,
      @NonNull final ConstraintLayout layoutProcess, @NonNull final ConstraintLayout layoutUnlock,
      @NonNull final SwipeRefreshLayout swipeRefreshLayout, @NonNull final ItsMeTextView tvNoKeys,
      @NonNull final TextView tvTitle, @NonNull final View viewLine,
      @NonNull final View viewLine2, @NonNull final ViewPager viewPagerKeys) {
    this.rootView = rootView;
    this.btnOpenDoor = btnOpenDoor;
    this.imageArrows = imageArrows;
    this.imageDoorOpened = imageDoorOpened;
    this.layoutArrows = layoutArrows;
    this.layoutDoorOpened = layoutDoorOpened;
    this.layoutNoKeys = layoutNoKeys;
    this.layoutProcess = layoutProcess;
    this.layoutUnlock = layoutUnlock;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvNoKeys = tvNoKeys;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
    this.viewLine2 = viewLine2;
    this.viewPagerKeys = viewPagerKeys;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Expects a ConstraintLayout root; its cast runs after the first six lookups, so a wrong root
   * type is only reported once those children exist.
   */
  @NonNull
  public static DoorKeysBinding bind(@NonNull final View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnOpenDoor;
      final ItsMeButton btnOpenDoor = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenDoor == null) {
        break missingId;
      }

      id = R.id.imageArrows;
      final AppCompatImageView imageArrows = ViewBindings.findChildViewById(rootView, id);
      if (imageArrows == null) {
        break missingId;
      }

      id = R.id.imageDoorOpened;
      final AppCompatImageView imageDoorOpened = ViewBindings.findChildViewById(rootView, id);
      if (imageDoorOpened == null) {
        break missingId;
      }

      id = R.id.layoutArrows;
      final ConstraintLayout layoutArrows = ViewBindings.findChildViewById(rootView, id);
      if (layoutArrows == null) {
        break missingId;
      }

      id = R.id.layoutDoorOpened;
      final ConstraintLayout layoutDoorOpened = ViewBindings.findChildViewById(rootView, id);
      if (layoutDoorOpened == null) {
        break missingId;
      }

      id = R.id.layoutNoKeys;
      final LinearLayout layoutNoKeys = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoKeys == null) {
        break missingId;
      }

      // The cast needs no break because it either succeeds or throws ClassCastException, which
      // bypasses the missing-view message.
      final ConstraintLayout layoutProcess = (ConstraintLayout) rootView;

      id = R.id.layoutUnlock;
      final ConstraintLayout layoutUnlock = ViewBindings.findChildViewById(rootView, id);
      if (layoutUnlock == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      final SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // tv_no_keys is an ItsMeTextView while tv_title below is a plain TextView; each lookup is
      // cast to its own declared type.
      id = R.id.tv_no_keys;
      final ItsMeTextView tvNoKeys = ViewBindings.findChildViewById(rootView, id);
      if (tvNoKeys == null) {
        break missingId;
      }

      id = R.id.tv_title;
      final TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewLine;
      final View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.viewLine2;
      final View viewLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewLine2 == null) {
        break missingId;
      }

      id = R.id.viewPagerKeys;
      final ViewPager viewPagerKeys = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerKeys == null) {
        break missingId;
      }

      return new DoorKeysBinding((ConstraintLayout) rootView, btnOpenDoor, imageArrows,
          imageDoorOpened, layoutArrows, layoutDoorOpened, layoutNoKeys, layoutProcess,
          layoutUnlock, swipeRefreshLayout, tvNoKeys, tvTitle, viewLine, viewLine2, viewPagerKeys);
    }
    // Example: with btnOpenDoor and imageArrows present but imageDoorOpened absent, id still holds
    // R.id.imageDoorOpened, and the message ends with a name of the form
    // package:id/imageDoorOpened.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
