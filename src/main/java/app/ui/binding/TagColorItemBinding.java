/*
 * Wraps a tag color row whose ConstraintLayout root contains an inner ConstraintLayout, a circle
 * image, a toggle image and top and bottom views. bind looks up the five children in order and
 * throws with the name of the first missing id. The root is cast only when the holder is built. No
 * inflate method exists, so the root must be created elsewhere.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class TagColorItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Unlike the container field in the other holders here, this is a child found by id under
   * cl_tag_color, not the root itself.
   */
  @NonNull
  public final ConstraintLayout tagColorLayout;

  @NonNull
  public final AppCompatImageView circleImage;

  @NonNull
  public final AppCompatImageView toggleImage;

  /**
   * Declared as plain View, so any View subclass with the matching id is accepted without a type
   * failure.
   */
  @NonNull
  public final View bottomView;

  @NonNull
  public final View topView;

  private TagColorItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tagColorLayout, @NonNull AppCompatImageView circleImage,
      @NonNull AppCompatImageView toggleImage, @NonNull View bottomView, @NonNull View topView) {
    this.rootView = rootView;
    this.tagColorLayout = tagColorLayout;
    this.circleImage = circleImage;
    this.toggleImage = toggleImage;
    this.bottomView = bottomView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagColorItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cl_tag_color;
      ConstraintLayout tagColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagColorLayout == null) {
        break missingId;
      }

      id = R.id.imageCircle;
      AppCompatImageView circleImage = ViewBindings.findChildViewById(rootView, id);
      if (circleImage == null) {
        break missingId;
      }

      id = R.id.iv_toggle_row;
      AppCompatImageView toggleImage = ViewBindings.findChildViewById(rootView, id);
      if (toggleImage == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.viewTop;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      // The root is cast here, after all five lookups, so a root that is not a ConstraintLayout is
      // rejected with ClassCastException only after its children were found.
      return new TagColorItemBinding((ConstraintLayout) rootView, tagColorLayout, circleImage,
          toggleImage, bottomView, topView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
