/*
 * Binds the dashboard screen from fragment_basic_dashboard: a no-connection view, a RecyclerView,
 * a SwipeRefreshLayout and a toolbar that is wrapped in a nested ToolbarBinding. inflate creates
 * the view tree and delegates to bind. bind resolves the four children in order and fails on the
 * first absent one, naming its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.basic.dashboard.ui.NoInternetConnectionView;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class BasicDashboardBinding implements ViewBinding {
    public final NoInternetConnectionView noInternetView;
    public final RecyclerView recyclerView;
    private final ConstraintLayout rootView;
    public final SwipeRefreshLayout swipeRefresh;
    /**
     * A nested binding built from the toolbarContainer view, so toolbar children are reached
     * through this object rather than through this class.
     */
    public final ToolbarBinding toolbar;

    private BasicDashboardBinding(ConstraintLayout constraintLayout, NoInternetConnectionView noInternetConnectionView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, ToolbarBinding toolbarBinding) {
        this.rootView = constraintLayout;
        this.noInternetView = noInternetConnectionView;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefreshLayout;
        this.toolbar = toolbarBinding;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The parent is passed for layout parameters only; it is added to when attachToParent is true,
     * so a null viewGroup is valid only with false.
     */
    public static BasicDashboardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.fragment_basic_dashboard, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static BasicDashboardBinding bind(View view) {
        int id = R.id.no_internet_connection;
        NoInternetConnectionView noInternetConnectionView = (NoInternetConnectionView) ViewBindings.findChildViewById(view, id);
        if (noInternetConnectionView != null) {
            id = R.id.rcl_logs;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                id = R.id.swp_layout;
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, id);
                if (swipeRefreshLayout != null) {
                    // The container is looked up as a plain View and handed to ToolbarBinding.bind
                    // only after every other check has passed. Any exception from that call
                    // propagates unchanged and bypasses the throw below.
                    id = R.id.toolbarContainer;
                    View toolbarView = ViewBindings.findChildViewById(view, id);
                    if (toolbarView != null) {
                        return new BasicDashboardBinding((ConstraintLayout) view, noInternetConnectionView, recyclerView, swipeRefreshLayout, ToolbarBinding.bind(toolbarView));
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
