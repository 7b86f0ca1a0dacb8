/*
 * Gives typed access to three child views of a row layout: two image views and a plain view. It
 * offers only bind, so the caller must already hold the inflated tree; WorkstationLoadingBinding
 * calls it once for each of its six rows.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class EmptyWorkstationItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageCircle;

  @NonNull
  public final AppCompatImageView viewRight;

  @NonNull
  public final View viewTitle;

  private EmptyWorkstationItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageCircle, @NonNull AppCompatImageView viewRight,
      @NonNull View viewTitle) {
    this.rootView = rootView;
    this.imageCircle = imageCircle;
    this.viewRight = viewRight;
    this.viewTitle = viewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Fails on the first of imageCircle, viewRight and viewTitle that is absent. viewTitle is
   * accepted as any View, so only its presence is checked, while the two image lookups also
   * require that image type.
   */
  @NonNull
  public static EmptyWorkstationItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imageCircle;
      AppCompatImageView imageCircle = ViewBindings.findChildViewById(rootView, id);
      if (imageCircle == null) {
        break missingId;
      }

      id = R.id.viewRight;
      AppCompatImageView viewRight = ViewBindings.findChildViewById(rootView, id);
      if (viewRight == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View viewTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new EmptyWorkstationItemBinding((ConstraintLayout) rootView, imageCircle, viewRight,
          viewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
