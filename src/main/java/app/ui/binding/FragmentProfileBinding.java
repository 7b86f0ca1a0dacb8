package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.basic.dashboard.ui.NoInternetConnectionView;

import secureauth.android.token.R;

/**
 * Binds the profile screen (fragment_profile): its toolbar, the offline banner and the list.
 */
public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NoInternetConnectionView offlineView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ToolbarBinding toolbarContainer;

  private FragmentProfileBinding(@NonNull LinearLayout rootView,
      @NonNull NoInternetConnectionView offlineView, @NonNull RecyclerView recyclerView,
      @NonNull ToolbarBinding toolbarContainer) {
    this.rootView = rootView;
    this.offlineView = offlineView;
    this.recyclerView = recyclerView;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only binds an existing view; there is no inflate here, so the caller must already have
   * inflated fragment_profile.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.offlineView;
      NoInternetConnectionView offlineView = ViewBindings.findChildViewById(rootView, id);
      if (offlineView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      // Typed as a plain View because it is an included layout; its children are bound by
      // ToolbarBinding below.
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // ToolbarBinding.bind runs its own checks, so a missing toolbar child throws from there,
      // after all three ids here were found.
      return new FragmentProfileBinding((LinearLayout) rootView, offlineView, recyclerView,
          ToolbarBinding.bind(toolbarContainer));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
