/*
 * Gives typed access to a ConstraintLayout holding a circular image and a title view, both found
 * by id. Callers pass an existing tree to bind. bind returns a filled instance only when both
 * children are present; otherwise it throws with the first missing id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class CircleTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView circleImage;

  /**
   * Declared as plain View, so the lookup accepts whatever view type carries viewTitle.
   */
  @NonNull
  public final View titleView;

  private CircleTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView circleImage, @NonNull View titleView) {
    this.rootView = rootView;
    this.circleImage = circleImage;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * imageCircle is checked before viewTitle. The root is cast to ConstraintLayout only at the
   * return, after both lookups succeeded.
   */
  @NonNull
  public static CircleTitleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Any null result breaks here with id left at the failing lookup.
    missingId: {
      id = R.id.imageCircle;
      AppCompatImageView circleImage = ViewBindings.findChildViewById(rootView, id);
      if (circleImage == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new CircleTitleBinding((ConstraintLayout) rootView, circleImage, titleView);
    }
    // Example: if imageCircle is absent, id is still R.id.imageCircle, and viewTitle is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
