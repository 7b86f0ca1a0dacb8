/*
 * Binds a screen layout whose ConstraintLayout root contains a fragment host and a progress bar.
 * The one-argument inflate delegates with no parent, both inflate overloads pass the new tree to
 * bind, and bind checks the two required children in a fixed order, throwing with the name of the
 * first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;

import secureauth.android.token.R;

public final class BasicModeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same object as the root, exposed under a second name; bind takes it straight from the
     * root view instead of looking it up.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final FragmentContainerView navHost;

    @NonNull
    public final ItsMeProgressBar progressBar;

    private BasicModeBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout content,
            @NonNull FragmentContainerView navHost, @NonNull ItsMeProgressBar progressBar) {
        this.rootView = rootView;
        this.content = content;
        this.navHost = navHost;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BasicModeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent no container supplies layout params, and attachToParent false keeps
        // the null parent from ever being used.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BasicModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here; when attachToParent is set, the root is added by hand below,
        // so bind gets the inflated root itself and not the parent.
        View root = inflater.inflate(R.layout.activity_basic_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BasicModeBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a ConstraintLayout fails
            // with ClassCastException before any missing child can be reported.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.nav_host_fragment;
            FragmentContainerView navHost = ViewBindings.findChildViewById(rootView, id);
            if (navHost == null) {
                break missingId;
            }

            id = R.id.progressLoading;
            ItsMeProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new BasicModeBinding((ConstraintLayout) rootView, content, navHost,
                    progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
