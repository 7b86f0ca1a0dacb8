/*
 * Binds a token code view, rooted at a ConstraintLayout, to five typed child fields: two images,
 * two plain views and a time text view. bind looks up each child by id in a fixed order. It
 * returns a binding when all are found and throws a NullPointerException naming the first missing
 * id otherwise.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class TokenCodeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageCircle;

    @NonNull
    public final AppCompatImageView imageThumb;

    /**
     * viewCode and viewTitle are typed as plain View, so any view class under those ids binds, but
     * callers must cast to reach subclass methods.
     */
    @NonNull
    public final View viewCode;

    @NonNull
    public final ItsMeTextView viewTime;

    @NonNull
    public final View viewTitle;

    /**
     * Private, so bind is the only entry point. It must pass the arguments in this order, since
     * imageCircle and imageThumb share a type.
     */
    private TokenCodeBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull AppCompatImageView imageCircle,
        @NonNull AppCompatImageView imageThumb,
        @NonNull View viewCode,
        @NonNull ItsMeTextView viewTime,
        @NonNull View viewTitle
    ) {
        this.rootView = rootView;
        this.imageCircle = imageCircle;
        this.imageThumb = imageThumb;
        this.viewCode = viewCode;
        this.viewTime = viewTime;
        this.viewTitle = viewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup is checked for null, and the first failure skips to the throw below.
     */
    @NonNull
    public static TokenCodeBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.imageCircle;
            AppCompatImageView imageCircle = ViewBindings.findChildViewById(rootView, id);
            if (imageCircle == null) {
                break missingId;
            }

            id = R.id.imageThumb;
            AppCompatImageView imageThumb = ViewBindings.findChildViewById(rootView, id);
            if (imageThumb == null) {
                break missingId;
            }

            id = R.id.viewCode;
            View viewCode = ViewBindings.findChildViewById(rootView, id);
            if (viewCode == null) {
                break missingId;
            }

            // The only child bound to a specific text class. A view of another class under
            // viewTime fails with ClassCastException, not the missing-view error.
            id = R.id.viewTime;
            ItsMeTextView viewTime = ViewBindings.findChildViewById(rootView, id);
            if (viewTime == null) {
                break missingId;
            }

            id = R.id.viewTitle;
            View viewTitle = ViewBindings.findChildViewById(rootView, id);
            if (viewTitle == null) {
                break missingId;
            }

            // Reached only when all five children are found. The root must be a ConstraintLayout
            // for the cast to succeed.
            return new TokenCodeBinding((ConstraintLayout) rootView, imageCircle, imageThumb,
                viewCode, viewTime, viewTitle);
        }
        // Turns the failing id into its resource name so the message identifies the view by the
        // name used in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
