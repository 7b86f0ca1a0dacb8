/*
 * Gives typed access to the views of the activity_auth_before_pair layout: a fragment container, a
 * progress bar, and the ConstraintLayout root. Callers either inflate the layout, which routes the
 * new root into bind, or call bind on a tree they already have. bind checks the two required
 * children in a fixed order and builds the instance only when both exist. Otherwise it throws an
 * exception that names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;

import secureauth.android.token.R;

public final class AuthBeforePairBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ItsMeProgressBar progressLoading;

  private AuthBeforePairBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout container,
      @NonNull ItsMeProgressBar progressLoading) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.container = container;
    this.progressLoading = progressLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthBeforePairBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_* attributes are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthBeforePairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps attaching to the single addView below. attachToParent true requires a
    // non-null parent or addView fails.
    View root = inflater.inflate(R.layout.activity_auth_before_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthBeforePairBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Each null lookup jumps past the return with id naming the view just tried. If both children
    // are missing, only fragmentContainer is reported because it is checked first.
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root is reused as container rather than looked up. A root that is not a
      // ConstraintLayout throws ClassCastException here, after fragmentContainer was found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      return new AuthBeforePairBinding((ConstraintLayout) rootView, fragmentContainer, container,
          progressLoading);
    }
    // Example: a tree lacking progressLoading yields a message ending in the full resource name of
    // R.id.progressLoading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
