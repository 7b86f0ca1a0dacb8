/*
 * Binds a pull-to-refresh list screen whose layout root is itself the SwipeRefreshLayout. Inside
 * it are a list container, a no-internet view and a RecyclerView. bind finds the three children by
 * ID. It then reuses the root view as the swipeRefresh field, so that field and getRoot return the
 * same object.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.basic.dashboard.ui.NoInternetConnectionView;

import secureauth.android.token.R;

public final class NoInternetListBinding implements ViewBinding {
    @NonNull private final SwipeRefreshLayout root;
    @NonNull public final ConstraintLayout listLayout;
    @NonNull public final NoInternetConnectionView noInternetView;
    @NonNull public final RecyclerView recyclerView;
    /**
     * This is always the same instance as root, because bind fills both from rootView.
     */
    @NonNull public final SwipeRefreshLayout swipeRefresh;

    private NoInternetListBinding(@NonNull SwipeRefreshLayout root,
            @NonNull ConstraintLayout listLayout,
            @NonNull NoInternetConnectionView noInternetView,
            @NonNull RecyclerView recyclerView,
            @NonNull SwipeRefreshLayout swipeRefresh) {
        this.root = root;
        this.listLayout = listLayout;
        this.noInternetView = noInternetView;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
    }

    @NonNull
    public static NoInternetListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // findChildViewById searches only the views below rootView, so none of these IDs can
            // match the root itself. That is why the refresh layout is not looked up like the
            // others.
            id = R.id.layoutList;
            ConstraintLayout listLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            id = R.id.no_internet_connection;
            // The no-internet view and the list are found independently; switching between them is
            // left to the code that uses the binding.
            NoInternetConnectionView noInternetView = (NoInternetConnectionView) ViewBindings.findChildViewById(rootView, id);
            if (noInternetView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // This is the root cast to its own type rather than found through a lookup, so it can
            // never trigger the missing-ID path. A root of another type throws ClassCastException.
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

            return new NoInternetListBinding((SwipeRefreshLayout) rootView, listLayout, noInternetView, recyclerView, swipeRefresh);
        }
        // A missing recyclerView, for example, produces "Missing required view with ID: " plus
        // that entry's full resource name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public SwipeRefreshLayout getRoot() {
        return root;
    }
}
