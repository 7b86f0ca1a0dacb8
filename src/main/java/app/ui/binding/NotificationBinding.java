/*
 * Exposes the activity_notification layout as typed fields: a fragment container, a loading
 * progress bar and a nested toolbar binding, with the root doubling as layoutContent. The
 * one-argument inflate inflates without a parent, and the three-argument form optionally attaches.
 * Both end in bind, which builds the holder only if every looked-up view exists.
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
import app.ui.binding.ToolbarBinding;

public final class NotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final ItsMeProgressBar progressLoading;

  /**
   * Held as a binding object rather than a View, so callers reach the toolbar's views through it.
   */
  @NonNull
  public final ToolbarBinding toolbarContainer;

  private NotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout layoutContent,
      @NonNull ItsMeProgressBar progressLoading, @NonNull ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.layoutContent = layoutContent;
    this.progressLoading = progressLoading;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout parameters from a parent and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBinding bind(@NonNull View rootView) {
    // id holds the last id looked up; leaving the block reports it as missing.
    int id;
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // No lookup here: the cast root itself is stored as layoutContent, and id keeps the
      // fragmentContainer value until the next assignment.
      ConstraintLayout layoutContent = (ConstraintLayout) rootView;

      id = R.id.progressLoading;
      ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // The found view is handed to ToolbarBinding.bind, and only that result is kept; the raw
      // view is not stored.
      ToolbarBinding toolbarContainer1 = ToolbarBinding.bind(toolbarContainer);

      return new NotificationBinding((ConstraintLayout) rootView, fragmentContainer, layoutContent,
          progressLoading, toolbarContainer1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
