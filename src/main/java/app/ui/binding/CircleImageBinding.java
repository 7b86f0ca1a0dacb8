/*
 * Binds an already inflated layout with a ConstraintLayout root that holds an image and two plain
 * views. The constructor is private and there is no inflate, so bind is the only way to build one.
 * bind checks imageCircle, viewBottom and viewTop in that order and throws naming the first one
 * absent.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class CircleImageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView circleImage;

    /**
     * Typed as plain View, like topView, so callers get only View methods unless they cast.
     */
    @NonNull
    public final View bottomView;

    @NonNull
    public final View topView;

    private CircleImageBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView circleImage, @NonNull View bottomView,
            @NonNull View topView) {
        this.rootView = rootView;
        this.circleImage = circleImage;
        this.bottomView = bottomView;
        this.topView = topView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CircleImageBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            // Lookups stop at the first null. With both viewBottom and viewTop absent, the message
            // names viewBottom.
            id = R.id.imageCircle;
            AppCompatImageView circleImage = ViewBindings.findChildViewById(rootView, id);
            if (circleImage == null) {
                break missingId;
            }

            id = R.id.viewBottom;
            View bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }

            id = R.id.viewTop;
            View topView = ViewBindings.findChildViewById(rootView, id);
            if (topView == null) {
                break missingId;
            }

            // The root is cast only after all three lookups pass, so a wrong root type shows up as
            // ClassCastException, not as a missing view.
            return new CircleImageBinding((ConstraintLayout) rootView, circleImage, bottomView,
                    topView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
