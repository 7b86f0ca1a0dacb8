/*
 * Binds a screen layout made of a list and an included toolbar. Either inflate form creates the
 * tree and calls bind. bind treats the root itself as the container, finds the list by id, and
 * wraps the toolbar subtree in its own ToolbarBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class LocalFlagsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView rvFlags;

  /**
   * A nested binding built from the toolbar subtree rather than a single view.
   */
  @NonNull
  public final ToolbarBinding toolbarContainer;

  private LocalFlagsBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout container, @NonNull final RecyclerView rvFlags,
      @NonNull final ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.container = container;
    this.rvFlags = rvFlags;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates without a parent and never attaches, so the root's layout
   * parameters from the layout file are not applied against any parent.
   */
  @NonNull
  public static LocalFlagsBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalFlagsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_local_flags, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalFlagsBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // container is the cast root, so container and getRoot return the same object. The cast runs
      // before any lookup, so a root of another type throws ClassCastException before a missing
      // child can be reported.
      final ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.rv_flags;
      RecyclerView rvFlags = ViewBindings.findChildViewById(rootView, id);
      if (rvFlags == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // Runs only after the toolbar view was found; anything ToolbarBinding.bind throws passes
      // straight out of this method.
      ToolbarBinding binding_toolbarContainer = ToolbarBinding.bind(toolbarContainer);

      return new LocalFlagsBinding((ConstraintLayout) rootView, container, rvFlags,
          binding_toolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
