/*
 * Binds a layout whose root is a SwipeRefreshLayout wrapping a list area, a no-data panel with its
 * texts, a no-connection view and a RecyclerView. Only bind is offered, so it works on a view tree
 * the caller already holds. It looks up six children by id in field order and throws a
 * NullPointerException naming the first absent id. swipeRefresh and getRoot() both return the root
 * view object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.basic.dashboard.ui.NoInternetConnectionView;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class ListWithRefreshBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ConstraintLayout layoutList;

  @NonNull
  public final LinearLayout layoutNoData;

  @NonNull
  public final NoInternetConnectionView noInternetConnection;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ItsMeTextView tvNoData;

  @NonNull
  public final ItsMeTextView tvRefresh;

  private ListWithRefreshBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ConstraintLayout layoutList, @NonNull LinearLayout layoutNoData,
      @NonNull NoInternetConnectionView noInternetConnection, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ItsMeTextView tvNoData,
      @NonNull ItsMeTextView tvRefresh) {
    this.rootView = rootView;
    this.layoutList = layoutList;
    this.layoutNoData = layoutNoData;
    this.noInternetConnection = noInternetConnection;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.tvNoData = tvNoData;
    this.tvRefresh = tvRefresh;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithRefreshBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // Lookups run in field order, and the first null breaks out to the throw. Later ids are not
    // checked, so the message names only that first one.
    missingId: {
      id = R.id.layout_list;
      ConstraintLayout layoutList = ViewBindings.findChildViewById(rootView, id);
      if (layoutList == null) {
        break missingId;
      }

      id = R.id.layoutNoData;
      LinearLayout layoutNoData = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoData == null) {
        break missingId;
      }

      id = R.id.no_internet_connection;
      // The view with this id must be a NoInternetConnectionView or a subclass for the typed
      // lookup to succeed.
      NoInternetConnectionView noInternetConnection = ViewBindings.findChildViewById(rootView, id);
      if (noInternetConnection == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // swipeRefresh is taken by casting the root rather than by id, so it is never reported
      // missing. The cast fails with ClassCastException if the root is not a SwipeRefreshLayout.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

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

      // The root is cast a second time here for the rootView field; both casts yield the same
      // object.
      return new ListWithRefreshBinding((SwipeRefreshLayout) rootView, layoutList, layoutNoData,
          noInternetConnection, recyclerView, swipeRefresh, tvNoData, tvRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
