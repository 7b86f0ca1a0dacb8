/*
 * Gives typed access to a list screen whose root is a SwipeRefreshLayout. It holds an add button,
 * a list layout with a RecyclerView, a no-data layout with its image, a no-internet view and a
 * ready text. bind checks seven children by id in a fixed order and reuses the root as
 * swipeRefresh. It returns an instance only when all are found; otherwise it throws naming the
 * first missing id. Callers inflate the layout themselves and pass its root to bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.basic.dashboard.ui.NoInternetConnectionView;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class WorkstationListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ItsMeButton addButton;

  @NonNull
  public final AppCompatImageView noDataImage;

  /**
   * The list-state layout found under layout_list, separate from noDataLayout.
   */
  @NonNull
  public final ConstraintLayout listLayout;

  /**
   * The empty-state layout found under layoutNoData; noDataImage is looked up separately by its
   * own id.
   */
  @NonNull
  public final ConstraintLayout noDataLayout;

  /**
   * The tree must hold a view of this custom type under no_internet_connection for the lookup to
   * assign.
   */
  @NonNull
  public final NoInternetConnectionView noInternetView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ItsMeTextView readyText;

  private WorkstationListBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ItsMeButton addButton, @NonNull AppCompatImageView noDataImage,
      @NonNull ConstraintLayout listLayout, @NonNull ConstraintLayout noDataLayout,
      @NonNull NoInternetConnectionView noInternetView, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ItsMeTextView readyText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.noDataImage = noDataImage;
    this.listLayout = listLayout;
    this.noDataLayout = noDataLayout;
    this.noInternetView = noInternetView;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.readyText = readyText;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Only bind is offered, so the caller supplies a root that is already a SwipeRefreshLayout.
   */
  @NonNull
  public static WorkstationListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Checks run btnAddWorkstation, imageWorkstationNoData, layout_list, layoutNoData,
    // no_internet_connection, recyclerView, then textReadyToWorkstation. The first null breaks out
    // with id set to it.
    missingId: {
      id = R.id.btnAddWorkstation;
      ItsMeButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.imageWorkstationNoData;
      AppCompatImageView noDataImage = ViewBindings.findChildViewById(rootView, id);
      if (noDataImage == null) {
        break missingId;
      }

      id = R.id.layout_list;
      ConstraintLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.layoutNoData;
      ConstraintLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.no_internet_connection;
      NoInternetConnectionView noInternetView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root cast sits between the recyclerView and textReadyToWorkstation lookups. A tree
      // missing an earlier view reports that id, while a wrong root type with all earlier views
      // present throws ClassCastException here.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.textReadyToWorkstation;
      ItsMeTextView readyText = ViewBindings.findChildViewById(rootView, id);
      if (readyText == null) {
        break missingId;
      }

      return new WorkstationListBinding((SwipeRefreshLayout) rootView, addButton, noDataImage,
          listLayout, noDataLayout, noInternetView, recyclerView, swipeRefresh, readyText);
    }
    // Example: if everything up to recyclerView is found but textReadyToWorkstation is missing, id
    // is R.id.textReadyToWorkstation and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
