/*
 * Holds typed references to the views of one account list row so callers can reach them without
 * repeated lookups. inflate builds the row from list_item_account and passes it to bind. bind
 * finds eleven required children under the root in a fixed order and stops at the first one that
 * is absent, throwing with that view's resource name. Only when all eleven are found is the
 * binding built; every field is final and set once in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class AccountItemBinding implements ViewBinding {
    public final ItsMeButton buttonSwitchAccount;
    public final ConstraintLayout contentLayout;
    public final View divider;
    public final AppCompatImageView icon;
    public final LinearLayout policiesContainer;
    /**
     * Filled from the cnsRequiredPolicies view, not from a view named like this field.
     */
    public final ConstraintLayout policiesLayout;
    public final HorizontalScrollView policiesScroll;
    /**
     * The inflated row itself, cast to ConstraintLayout in bind; it is private and reached only
     * through getRoot.
     */
    private final ConstraintLayout rootView;
    /**
     * Filled from tvTitlePolicies, the last lookup in bind.
     */
    public final ItsMeTextView textPolicies;
    public final ItsMeTextView textRightAccessory;
    public final ItsMeTextView textSecondary;
    public final ItsMeTextView textTitle;

    /**
     * Arguments are positional and several share a type, so swapping two ConstraintLayout or
     * ItsMeTextView arguments still compiles but binds the wrong view. The second ConstraintLayout
     * becomes policiesLayout and the third becomes contentLayout. The four text views map in order
     * to right accessory, secondary, title and policies.
     */
    private AccountItemBinding(ConstraintLayout constraintLayout, ItsMeButton itsMeButton, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, View view, AppCompatImageView appCompatImageView, LinearLayout linearLayout, HorizontalScrollView horizontalScrollView, ItsMeTextView itsMeTextView, ItsMeTextView itsMeTextView2, ItsMeTextView itsMeTextView3, ItsMeTextView itsMeTextView4) {
        this.rootView = constraintLayout;
        this.buttonSwitchAccount = itsMeButton;
        this.policiesLayout = constraintLayout2;
        this.contentLayout = constraintLayout3;
        this.divider = view;
        this.icon = appCompatImageView;
        this.policiesContainer = linearLayout;
        this.policiesScroll = horizontalScrollView;
        this.textRightAccessory = itsMeTextView;
        this.textSecondary = itsMeTextView2;
        this.textTitle = itsMeTextView3;
        this.textPolicies = itsMeTextView4;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout parameters, then adds
     * the view by hand when attachToParent is true. That branch calls viewGroup.addView, so
     * viewGroup may be null only when attachToParent is false. The view is added before bind runs,
     * so a row missing a child is already attached when the exception is thrown.
     */
    public static AccountItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.list_item_account, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Each step stores the id it is about to search for in id before the lookup, so the shared
     * throw below names exactly the view that was missing. For example, if btn_switch_account and
     * cnsRequiredPolicies are found but content is not, id still holds R.id.content and the
     * message names content.
     */
    public static AccountItemBinding bind(View view) {
        int id = R.id.btn_switch_account;
        ItsMeButton itsMeButton = (ItsMeButton) ViewBindings.findChildViewById(view, id);
        if (itsMeButton != null) {
            id = R.id.cnsRequiredPolicies;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (constraintLayout != null) {
                id = R.id.content;
                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                if (constraintLayout2 != null) {
                    id = R.id.divider;
                    View dividerView = ViewBindings.findChildViewById(view, id);
                    if (dividerView != null) {
                        id = R.id.imageIcon;
                        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                        if (appCompatImageView != null) {
                            id = R.id.linearPolices;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (linearLayout != null) {
                                id = R.id.scrollViewPolicies;
                                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ViewBindings.findChildViewById(view, id);
                                if (horizontalScrollView != null) {
                                    id = R.id.textRightAccessory;
                                    ItsMeTextView itsMeTextView = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                    if (itsMeTextView != null) {
                                        id = R.id.textSecondary;
                                        ItsMeTextView itsMeTextView2 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                        if (itsMeTextView2 != null) {
                                            id = R.id.textTitle;
                                            ItsMeTextView itsMeTextView3 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                            if (itsMeTextView3 != null) {
                                                id = R.id.tvTitlePolicies;
                                                ItsMeTextView itsMeTextView4 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                                if (itsMeTextView4 != null) {
                                                    // The root view is cast only here, after every child
                                                    // was found; a root that is not a ConstraintLayout
                                                    // fails with ClassCastException at this point.
                                                    return new AccountItemBinding((ConstraintLayout) view, itsMeButton, constraintLayout, constraintLayout2, dividerView, appCompatImageView, linearLayout, horizontalScrollView, itsMeTextView, itsMeTextView2, itsMeTextView3, itsMeTextView4);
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
        // Reached only when a lookup returned null. getResourceName turns the recorded id into its
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
