/*
 * Binds an already inflated ConstraintLayout screen with a bottom navigation bar, a frame for
 * fragments and a progress bar. bind checks bottomNavigationView, fragmentContainer and
 * progressLoading in that order, exposes the root again as content, and throws naming the first id
 * not found. The private constructor makes bind the only entry point.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import secureauth.android.token.R;

public final class NavigationScreenBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Only the view is bound; no menu, selection or listener is configured here.
     */
    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * The same object as the root, assigned by casting rootView rather than found by id.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ItsMeProgressBar progressBar;

    private NavigationScreenBinding(@NonNull ConstraintLayout rootView,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout content,
            @NonNull ItsMeProgressBar progressBar) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.fragmentContainer = fragmentContainer;
        this.content = content;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NavigationScreenBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            id = R.id.bottomNavigationView;
            // If bottomNavigationView and progressLoading are both missing, the message names
            // bottomNavigationView, because lookups stop at the first null.
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // The cast runs after two lookups. With both present and a root that is not a
            // ConstraintLayout, ClassCastException is thrown here before progressLoading is
            // checked.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.progressLoading;
            ItsMeProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new NavigationScreenBinding((ConstraintLayout) rootView, bottomNavigation,
                    fragmentContainer, content, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
