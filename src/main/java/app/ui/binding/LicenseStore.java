/*
 * Binds the itsme_progressbar layout without any child lookups: the root ConstraintLayout serves
 * as both root and container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import secureauth.android.token.R;

public final class LicenseStore implements ViewBinding {
    /**
     * The same object as rootView, since bind passes the root for both.
     */
    public final ConstraintLayout container;
    private final ConstraintLayout rootView;

    private LicenseStore(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2) {
        this.rootView = constraintLayout;
        this.container = constraintLayout2;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The only check is that the view is non-null. A null view throws NullPointerException with
     * the message rootView, and a root that is not a ConstraintLayout throws ClassCastException.
     */
    public static LicenseStore bind(View view) {
        if (view != null) {
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            return new LicenseStore(constraintLayout, constraintLayout);
        }
        throw new NullPointerException("rootView");
    }

    public static LicenseStore inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.itsme_progressbar, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
