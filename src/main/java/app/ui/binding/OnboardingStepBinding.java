/*
 * Binds an onboarding step screen: a skip button, an image, a title, a divider view and a
 * RecyclerView on a ConstraintLayout root. bind is the only factory, so the caller inflates the
 * layout and passes its root. bind checks five ids in order and stores them through the
 * constructor. The public layout field is the same object as the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class OnboardingStepBinding implements ViewBinding {
  private OnboardingStepBinding(@NonNull ConstraintLayout rootView, @NonNull ItsMeButton btnSkip,
                                @NonNull AppCompatImageView imageAcceptto,
                                @NonNull ConstraintLayout layout, @NonNull RecyclerView recyclerView,
                                @NonNull ItsMeTextView textStepTitle, @NonNull View viewLine) {
    this.rootView = rootView;
    this.btnSkip = btnSkip;
    this.imageAcceptto = imageAcceptto;
    this.layout = layout;
    this.recyclerView = recyclerView;
    this.textStepTitle = textStepTitle;
    this.viewLine = viewLine;
  }

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ItsMeButton btnSkip;

  @NonNull
  public final AppCompatImageView imageAcceptto;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ItsMeTextView textStepTitle;

  @NonNull
  public final View viewLine;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Checks run btnSkip, imageAcceptto, recyclerView, textStepTitle, viewLine. If recyclerView and
   * viewLine are both missing, the exception names recyclerView, because the block exits at the
   * first failure.
   */
  @NonNull
  public static OnboardingStepBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the first required view that was not found.
    int id;
    missingId: {
      id = R.id.btnSkip;
      ItsMeButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.imageAcceptto;
      AppCompatImageView imageAcceptto = ViewBindings.findChildViewById(rootView, id);
      if (imageAcceptto == null) {
        break missingId;
      }

      // The root is cast rather than searched for, since the child lookup never matches the root
      // itself. A wrong root type is only noticed after btnSkip and imageAcceptto have been found.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textStepTitle;
      ItsMeTextView textStepTitle = ViewBindings.findChildViewById(rootView, id);
      if (textStepTitle == null) {
        break missingId;
      }

      id = R.id.viewLine;
      // Typed as plain View, so any view class with this id in the layout is accepted.
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      return new OnboardingStepBinding((ConstraintLayout) rootView, btnSkip, imageAcceptto, layout,
          recyclerView, textStepTitle, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
