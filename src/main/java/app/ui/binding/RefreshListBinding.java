/*
 * Binds a list layout whose root is a SwipeRefreshLayout holding a recycler view and a linear
 * layout, plus two text views. bind is the only entry point, so it requires an already inflated
 * tree. It resolves each child by id and either returns the binding or throws naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class RefreshListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout layoutNoData;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds the same object as the private root, so refreshLayout and getRoot can be used
   * interchangeably.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ItsMeTextView tvNoData;

  @NonNull
  public final ItsMeTextView tvRefresh;

  private RefreshListBinding(@NonNull final SwipeRefreshLayout rootView,
      @NonNull final LinearLayout layoutNoData, @NonNull final RecyclerView recyclerView,
      @NonNull final SwipeRefreshLayout refreshLayout, @NonNull final ItsMeTextView tvNoData,
      @NonNull final ItsMeTextView tvRefresh) {
    this.rootView = rootView;
    this.layoutNoData = layoutNoData;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.tvNoData = tvNoData;
    this.tvRefresh = tvRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RefreshListBinding bind(@NonNull final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layoutNoData;
      LinearLayout layoutNoData = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoData == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast without a lookup. This happens after layoutNoData and recyclerView are
      // found, so a root that is not a SwipeRefreshLayout throws ClassCastException only once
      // those two exist; the cast at the return repeats it on the same object.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      // tv_no_data and tv_refresh are searched anywhere below the root, so they may sit inside
      // layoutNoData or elsewhere in the tree.
      id = R.id.tv_no_data;
      ItsMeTextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tv_refresh;
      ItsMeTextView tvRefresh = ViewBindings.findChildViewById(rootView, id);
      if (tvRefresh == null) {
        break missingId;
      }

      return new RefreshListBinding((SwipeRefreshLayout) rootView, layoutNoData, recyclerView,
          refreshLayout, tvNoData, tvRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
