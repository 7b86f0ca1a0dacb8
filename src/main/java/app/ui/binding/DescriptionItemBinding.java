/*
 * Gives typed access to a ConstraintLayout row holding a description text and a divider view. bind
 * checks both children in order and builds the binding only when both exist; otherwise it throws
 * with the name of the first missing id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class DescriptionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; it is not looked up by id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeTextView textDescription;

  @NonNull
  public final View vDivider1;

  private DescriptionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ItsMeTextView textDescription,
      @NonNull View vDivider1) {
    this.rootView = rootView;
    this.container = container;
    this.textDescription = textDescription;
    this.vDivider1 = vDivider1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // This cast throws ClassCastException if the root is not a ConstraintLayout, and it runs
      // before any id lookup.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.textDescription;
      ItsMeTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.v_divider1;
      View vDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (vDivider1 == null) {
        break missingId;
      }

      return new DescriptionItemBinding((ConstraintLayout) rootView, container, textDescription,
          vDivider1);
    }
    // If the text is present but the divider is not, id is R.id.v_divider1 and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
