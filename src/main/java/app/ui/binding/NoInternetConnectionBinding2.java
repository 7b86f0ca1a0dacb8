/*
 * Binds a pre-inflated layout with a ConstraintLayout root and exposes a NoInternetConnectionView,
 * a RecyclerView and the included toolbar as a nested ToolbarBinding. bind checks the two views
 * and then the toolbar container, in that order, and stops at the first missing id. The toolbar
 * container view is not kept; only the binding built from it is stored. There is no inflate
 * method, so callers inflate the layout first.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ToolbarBinding;
import com.soldenix.basic.dashboard.ui.NoInternetConnectionView;

import secureauth.android.token.R;

public final class NoInternetConnectionBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NoInternetConnectionView noInternetConnectionView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ToolbarBinding toolbar;

  private NoInternetConnectionBinding2(@NonNull ConstraintLayout rootView,
      @NonNull NoInternetConnectionView noInternetConnectionView,
      @NonNull RecyclerView recyclerView, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.noInternetConnectionView = noInternetConnectionView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetConnectionBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_internet_connection;
      // A view with this id that is not a NoInternetConnectionView throws ClassCastException at
      // this assignment instead of taking the missing-view path.
      NoInternetConnectionView noInternetConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetConnectionView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // Any exception from ToolbarBinding.bind propagates unchanged, because this call is outside
      // the null check that leads to the missing-id message.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbarContainer);

      return new NoInternetConnectionBinding2((ConstraintLayout) rootView, noInternetConnectionView,
          recyclerView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
