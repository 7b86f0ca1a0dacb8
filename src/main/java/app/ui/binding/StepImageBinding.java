/*
 * Gives typed access to a step layout with one image and one description text under a
 * ConstraintLayout root. bind finds the image, then the text, and throws with the missing id's
 * name if either is absent.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class StepImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageStep;

  @NonNull
  public final ItsMeTextView textDescription;

  /**
   * Private; instances come only from bind.
   */
  private StepImageBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageStep,
      @NonNull ItsMeTextView textDescription) {
    this.rootView = rootView;
    this.imageStep = imageStep;
    this.textDescription = textDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepImageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.imageStep;
      AppCompatImageView imageStep = ViewBindings.findChildViewById(rootView, id);
      if (imageStep == null) {
        break missingId;
      }

      // Reached only when imageStep was found; otherwise the break skips this lookup.
      id = R.id.textDescription;
      ItsMeTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      // The root is cast here, after both lookups.
      return new StepImageBinding((ConstraintLayout) rootView, imageStep, textDescription);
    }
    // If imageStep is missing, id is R.id.imageStep and textDescription is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
