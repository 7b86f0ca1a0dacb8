/*
 * Binds the activity_fido screen, which has a ConstraintLayout root that is also exposed as
 * contentLayout, a progress bar, and an included toolbar wrapped in ToolbarBinding. The
 * one-argument inflate passes no parent, while the three-argument inflate can add the new view to
 * a parent. Both end in bind, which throws a NullPointerException naming the first id it cannot
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class FidoActivityBinding
    implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ItsMeProgressBar progressLoading;

  @NonNull
  public final ToolbarBinding toolbarContainer;

  private FidoActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ItsMeProgressBar progressLoading,
      @NonNull ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.progressLoading = progressLoading;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FidoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FidoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; a non-null parent only supplies layout params. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_fido, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FidoActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // contentLayout is the root cast, not a child lookup, so it is the same object getRoot
      // returns; a root of another type fails here with ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, R.id.progressLoading);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, R.id.toolbarContainer);
      if (toolbarContainer == null) {
        break missingId;
      }
      // The null check above guarantees ToolbarBinding.bind receives a real view; anything that
      // method throws propagates out of this one.
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      return new FidoActivityBinding((ConstraintLayout) rootView, contentLayout, progressLoading,
          binding_toolbarContainer);
    }
    // id still holds the last id assigned, so the message names whichever of the two lookups
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
