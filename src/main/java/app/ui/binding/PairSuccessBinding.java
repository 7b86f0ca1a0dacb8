/*
 * Binds the OK button, image, title and description of the pairing success screen under a
 * ConstraintLayout root. Only bind is provided, taking an already inflated root. It checks the
 * four children in order and throws with the resource name of the first missing one.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class PairSuccessBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ItsMeButton buttonOk;
    /**
     * Not a separate child: bind passes the root for it, so it equals getRoot.
     */
    public final ConstraintLayout contentLayout;
    public final AppCompatImageView imagePairSuccessful;
    public final ItsMeTextView textPairSuccessfulDescription;
    public final ItsMeTextView textPairSuccessfulTitle;

    /**
     * The second ConstraintLayout parameter becomes contentLayout. The first ItsMeTextView becomes
     * the description and the second becomes the title, so the two must not be swapped.
     */
    private PairSuccessBinding(ConstraintLayout constraintLayout, ItsMeButton itsMeButton, AppCompatImageView appCompatImageView, ConstraintLayout constraintLayout2, ItsMeTextView itsMeTextView, ItsMeTextView itsMeTextView2) {
        this.rootView = constraintLayout;
        this.buttonOk = itsMeButton;
        this.imagePairSuccessful = appCompatImageView;
        this.contentLayout = constraintLayout2;
        this.textPairSuccessfulDescription = itsMeTextView;
        this.textPairSuccessfulTitle = itsMeTextView2;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PairSuccessBinding bind(View view) {
        int id = R.id.btnOk;
        ItsMeButton itsMeButton = (ItsMeButton) ViewBindings.findChildViewById(view, id);
        if (itsMeButton != null) {
            id = R.id.imagePairSuccessfull;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (appCompatImageView != null) {
                // The root is cast after the button and image were found; a root that is not a
                // ConstraintLayout throws ClassCastException here before the text views are
                // checked.
                ConstraintLayout constraintLayout = (ConstraintLayout) view;
                id = R.id.textPairSuccessfullDescription;
                ItsMeTextView itsMeTextView = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                if (itsMeTextView != null) {
                    id = R.id.textPairSuccessfullTitle;
                    ItsMeTextView itsMeTextView2 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                    if (itsMeTextView2 != null) {
                        // constraintLayout is passed twice, as root and as contentLayout.
                        return new PairSuccessBinding(constraintLayout, itsMeButton, appCompatImageView, constraintLayout, itsMeTextView, itsMeTextView2);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
