/*
 * Binds a ConstraintLayout screen with a fragment container, a progress bar and an included
 * toolbar whose views are wrapped in a nested ToolbarBinding. Both inflate overloads feed bind.
 * bind looks up fragmentContainer, progressLoading and toolbarContainer in that order, binds the
 * toolbar sub-layout last, and throws naming the first missing id.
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

import app.ui.binding.ToolbarBinding;
import secureauth.android.token.R;

public final class EmptyActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * The same object as the root, exposed under a second name and assigned without a lookup.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ItsMeProgressBar progressBar;

    /**
     * A nested binding built from the view under toolbarContainer; the toolbar's own children are
     * reached through it.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    private EmptyActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout content,
            @NonNull ItsMeProgressBar progressBar, @NonNull ToolbarBinding toolbar) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.content = content;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToParent false inflates a detached tree that has no container
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmptyActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is this layout's root; attachToParent true
        // needs a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.activity_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EmptyActivityBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // The root cast sits between lookups. If fragmentContainer is missing, the
            // missing-view error wins; if it is present and the root is not a ConstraintLayout,
            // ClassCastException is thrown here before progressLoading is checked.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.progressLoading;
            ItsMeProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.toolbarContainer;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The nested toolbar bind runs only after every id this layout needs directly has been
            // found.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            return new EmptyActivityBinding((ConstraintLayout) rootView, fragmentContainer, content,
                    progressBar, binding_toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
