/*
 * Binds activity_new_flow_pair_oob and exposes a progress bar, a nested toolbar binding and the
 * root, which also serves as container. The one-argument inflate passes no parent, so the view is
 * never attached. The three-argument form inflates, optionally adds the view to the parent, and
 * then binds. bind checks the two children in order and fails on the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;

import secureauth.android.token.R;
import app.ui.binding.ToolbarBinding;

public final class NewFlowPairBinding implements ViewBinding {
    public final ConstraintLayout container;
    public final ItsMeProgressBar progressBar;
    private final ConstraintLayout rootView;
    public final ToolbarBinding toolbar;

    private NewFlowPairBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ItsMeProgressBar itsMeProgressBar, ToolbarBinding toolbarBinding) {
        this.rootView = constraintLayout;
        this.container = constraintLayout2;
        this.progressBar = itsMeProgressBar;
        this.toolbar = toolbarBinding;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Same as inflate(layoutInflater, null, false); with a null parent there are no parent layout
     * parameters and the attach branch is never taken.
     */
    public static NewFlowPairBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static NewFlowPairBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_new_flow_pair_oob, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static NewFlowPairBinding bind(View view) {
        // The root is cast before any lookup, so a wrong root type fails with ClassCastException
        // ahead of the missing-view checks.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int id = R.id.progressLoading;
        ItsMeProgressBar itsMeProgressBar = (ItsMeProgressBar) ViewBindings.findChildViewById(view, id);
        if (itsMeProgressBar != null) {
            id = R.id.toolbarContainer;
            View toolbarView = ViewBindings.findChildViewById(view, id);
            if (toolbarView != null) {
                // constraintLayout is passed for both root and container, so those two fields
                // refer to the same view.
                return new NewFlowPairBinding(constraintLayout, constraintLayout, itsMeProgressBar, ToolbarBinding.bind(toolbarView));
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
