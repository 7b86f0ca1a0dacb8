/*
 * Binds the fido_progress_view layout, whose ConstraintLayout root doubles as contentLayout and
 * holds one ProgressBar with id pb_countdown. inflate builds the view without attaching it, adds
 * it to the parent only on request, then calls bind. bind throws a NullPointerException naming
 * pb_countdown if that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class FidoProgressBinding
    implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ProgressBar pbCountdown;

  private FidoProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ProgressBar pbCountdown) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.pbCountdown = pbCountdown;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FidoProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params here; with attachToParent true it must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.fido_progress_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FidoProgressBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // The cast runs before the lookup, so a wrong root type fails with ClassCastException and
      // never reaches the missing-id message.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.pb_countdown;
      ProgressBar pbCountdown = ViewBindings.findChildViewById(rootView, R.id.pb_countdown);
      if (pbCountdown == null) {
        break missingId;
      }

      return new FidoProgressBinding((ConstraintLayout) rootView, contentLayout, pbCountdown);
    }
    // Only pb_countdown can reach this point, because it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
