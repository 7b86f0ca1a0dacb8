/*
 * Binds the child row of a Fido list item: two action buttons and their container, a progress
 * view, five text fields and two dividers. Only bind is offered. FidoListItemBinding calls it on
 * its layoutChild view. bind resolves eleven children in a fixed order, recording each id before
 * the search so the single throw names the first absent one, and builds the binding only when all
 * are present.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.FidoProgressView;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class FidoChildItemBinding implements ViewBinding {
    public final ItsMeButton authenticateButton;
    /**
     * Filled from the cl_buttons view.
     */
    public final ConstraintLayout buttonsLayout;
    public final ItsMeButton dismissButton;
    public final View divider;
    public final FidoProgressView progressView;
    private final ConstraintLayout rootView;
    public final View statusDivider;
    public final ItsMeTextView childDate;
    public final ItsMeTextView childFooter;
    public final ItsMeTextView childLocation;
    public final ItsMeTextView childSubtitle;
    public final ItsMeTextView childTitle;
    /**
     * Not a separate child view: bind passes the root for it, so it is the same object getRoot
     * returns.
     */
    public final ConstraintLayout layoutContainer;

    /**
     * The parameter order differs from the field order. The two ItsMeButtons go to authenticate,
     * then dismiss. The three ConstraintLayouts go to root, buttonsLayout, then layoutContainer.
     * The five ItsMeTextViews go to date, footer, location, subtitle, then title. The two trailing
     * Views go to divider, then statusDivider. Swapping same-typed arguments compiles but binds
     * the wrong views.
     */
    private FidoChildItemBinding(ConstraintLayout constraintLayout, ItsMeButton itsMeButton, ItsMeButton itsMeButton2, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, FidoProgressView fidoProgressView, ItsMeTextView itsMeTextView, ItsMeTextView itsMeTextView2, ItsMeTextView itsMeTextView3, ItsMeTextView itsMeTextView4, ItsMeTextView itsMeTextView5, View view, View view2) {
        this.rootView = constraintLayout;
        this.authenticateButton = itsMeButton;
        this.dismissButton = itsMeButton2;
        this.buttonsLayout = constraintLayout2;
        this.layoutContainer = constraintLayout3;
        this.progressView = fidoProgressView;
        this.childDate = itsMeTextView;
        this.childFooter = itsMeTextView2;
        this.childLocation = itsMeTextView3;
        this.childSubtitle = itsMeTextView4;
        this.childTitle = itsMeTextView5;
        this.divider = view;
        this.statusDivider = view2;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FidoChildItemBinding bind(View view) {
        int id = R.id.btn_authenticate;
        ItsMeButton itsMeButton = (ItsMeButton) ViewBindings.findChildViewById(view, id);
        if (itsMeButton != null) {
            id = R.id.btn_dismiss;
            ItsMeButton itsMeButton2 = (ItsMeButton) ViewBindings.findChildViewById(view, id);
            if (itsMeButton2 != null) {
                id = R.id.cl_buttons;
                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                if (constraintLayout != null) {
                    // The root is cast partway through the chain, after three children were found.
                    // A root that is not a ConstraintLayout throws ClassCastException here instead
                    // of the missing-view message, even if later children are also absent.
                    ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
                    id = R.id.fido_progress_bar;
                    FidoProgressView fidoProgressView = (FidoProgressView) ViewBindings.findChildViewById(view, id);
                    if (fidoProgressView != null) {
                        id = R.id.tv_child_date;
                        ItsMeTextView itsMeTextView = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                        if (itsMeTextView != null) {
                            id = R.id.tv_child_footer;
                            ItsMeTextView itsMeTextView2 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                            if (itsMeTextView2 != null) {
                                id = R.id.tv_child_location;
                                ItsMeTextView itsMeTextView3 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                if (itsMeTextView3 != null) {
                                    id = R.id.tv_child_subtitle;
                                    ItsMeTextView itsMeTextView4 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                    if (itsMeTextView4 != null) {
                                        id = R.id.tv_child_title;
                                        ItsMeTextView itsMeTextView5 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                        if (itsMeTextView5 != null) {
                                            // v_divider fills divider and v_status_divider fills
                                            // statusDivider; both are looked up as plain Views, so
                                            // any view type is accepted.
                                            id = R.id.v_divider;
                                            View dividerView = ViewBindings.findChildViewById(view, id);
                                            if (dividerView != null) {
                                                id = R.id.v_status_divider;
                                                View statusDividerView = ViewBindings.findChildViewById(view, id);
                                                if (statusDividerView != null) {
                                                    // constraintLayout2 is the root and is passed twice,
                                                    // once as root and once as layoutContainer.
                                                    return new FidoChildItemBinding(constraintLayout2, itsMeButton, itsMeButton2, constraintLayout, constraintLayout2, fidoProgressView, itsMeTextView, itsMeTextView2, itsMeTextView3, itsMeTextView4, itsMeTextView5, dividerView, statusDividerView);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds whichever of the eleven ids was searched last, which is the first one that came
        // back null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
