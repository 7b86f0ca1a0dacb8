/*
 * Binds a policy settings screen: two header views, an enable switch, a RecyclerView, a progress
 * bar, a container and an included toolbar. Either inflate overload builds activity_set_policies
 * and passes its root to bind. bind resolves each required child in a fixed order, wraps the
 * toolbar include in a ToolbarBinding and reuses the root as rootLayout. Any absent ID aborts with
 * a single exception that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ToolbarBinding;

import com.soldenix.common.ui.views.HeaderView;
import com.soldenix.common.ui.views.ItsMeProgressBar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import secureauth.android.token.R;

public final class SetPoliciesBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /**
     * rootLayout and root are always the same object, since bind fills both from rootView.
     */
    @NonNull public final ConstraintLayout rootLayout;
    @NonNull public final LinearLayout container;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final HeaderView generalPoliciesHeader;
    @NonNull public final HeaderView setPolicyHeader;
    @NonNull public final ItsMeProgressBar progressBar;
    @NonNull public final SwitchMaterial policySwitch;
    /**
     * This is a nested binding for the included toolbar; its children are not fields of this
     * class.
     */
    @NonNull public final ToolbarBinding toolbar;

    /**
     * The two HeaderView parameters sit next to each other. Swapping generalPoliciesHeader and
     * setPolicyHeader in bind would compile and invert the two headers.
     */
    private SetPoliciesBinding(@NonNull ConstraintLayout root,
            @NonNull LinearLayout container,
            @NonNull HeaderView generalPoliciesHeader,
            @NonNull HeaderView setPolicyHeader,
            @NonNull ConstraintLayout rootLayout,
            @NonNull ItsMeProgressBar progressBar,
            @NonNull RecyclerView recyclerView,
            @NonNull SwitchMaterial policySwitch,
            @NonNull ToolbarBinding toolbar) {
        this.root = root;
        this.container = container;
        this.generalPoliciesHeader = generalPoliciesHeader;
        this.setPolicyHeader = setPolicyHeader;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.policySwitch = policySwitch;
        this.toolbar = toolbar;
    }

    @NonNull
    public static SetPoliciesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetPoliciesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated detached, and attaching happens only when requested. This needs a
        // non-null parent, or addView throws.
        View root = inflater.inflate(R.layout.activity_set_policies, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetPoliciesBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The headers are checked in this order, so when both are missing,
            // headerGeneralPolicies is the one reported.
            id = R.id.cl_container;
            LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.headerGeneralPolicies;
            HeaderView generalPoliciesHeader = (HeaderView) ViewBindings.findChildViewById(rootView, id);
            if (generalPoliciesHeader == null) {
                break missingId;
            }

            id = R.id.headerSetPolicyFor;
            HeaderView setPolicyHeader = (HeaderView) ViewBindings.findChildViewById(rootView, id);
            if (setPolicyHeader == null) {
                break missingId;
            }

            // findChildViewById never matches rootView itself, so the root is cast rather than
            // looked up. A root of another type throws ClassCastException here, before the
            // remaining lookups.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.progressLoading;
            ItsMeProgressBar progressBar = (ItsMeProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.switchPolicyEnabled;
            SwitchMaterial policySwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
            if (policySwitch == null) {
                break missingId;
            }

            id = R.id.toolbarContainer;
            View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
            if (toolbarContainer == null) {
                break missingId;
            }
            // The toolbar wrapper is built only after its include is confirmed present. Errors
            // inside ToolbarBinding.bind propagate without going through the missing-ID throw.
            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarContainer);

            return new SetPoliciesBinding((ConstraintLayout) rootView,
                    container,
                    generalPoliciesHeader,
                    setPolicyHeader,
                    rootLayout,
                    progressBar,
                    recyclerView,
                    policySwitch,
                    toolbar);
        }
        // id holds the last ID assigned before the break. A missing toolbarContainer, for example,
        // yields that entry's full resource name in the message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
