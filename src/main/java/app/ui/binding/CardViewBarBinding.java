/*
 * Gives typed access to a CardView holding a bar layout and two plain views above and below it,
 * all found by id under the given root. It offers only bind, which checks the three children in
 * order and returns an instance when all exist. Otherwise it throws naming the first one missing.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class CardViewBarBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout barLayout;

  /**
   * Typed only as View, so any view class in the layout under viewBottom satisfies the lookup.
   */
  @NonNull
  public final View bottomView;

  @NonNull
  public final View topView;

  private CardViewBarBinding(@NonNull CardView rootView, @NonNull ConstraintLayout barLayout,
      @NonNull View bottomView, @NonNull View topView) {
    this.rootView = rootView;
    this.barLayout = barLayout;
    this.bottomView = bottomView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Lookups run viewBar, then viewBottom, then viewTop. The CardView cast is applied last, so a
   * missing child is reported before a root of the wrong type would throw ClassCastException.
   */
  @NonNull
  public static CardViewBarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // A break leaves id set to the lookup that returned null, which is the id the error message
    // names.
    missingId: {
      id = R.id.viewBar;
      ConstraintLayout barLayout = ViewBindings.findChildViewById(rootView, id);
      if (barLayout == null) {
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

      return new CardViewBarBinding((CardView) rootView, barLayout, bottomView, topView);
    }
    // Example: if viewBar and viewBottom exist but viewTop does not, the message ends with the
    // full resource name of R.id.viewTop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
