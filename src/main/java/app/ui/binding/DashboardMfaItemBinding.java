/*
 * Binds the views of one dashboard MFA list item, rooted at a LinearLayout, to typed fields.
 * inflate builds the item from R.layout.item_basic_dashboard_mfa, adds it to a parent if asked,
 * and passes the new view to bind. bind can also be called directly on an existing item view. It
 * looks up nineteen children in a fixed order and either builds the binding or throws with the
 * name of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.basic.dashboard.ui.MfaCircleTimerView;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;
import com.airbnb.lottie.LottieAnimationView;

import secureauth.android.token.R;

public final class DashboardMfaItemBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot as a LinearLayout, the type the root is cast to in
     * bind.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * A platform TextView, while the other text fields here are ItsMeTextView, so casting it to
     * ItsMeTextView would fail.
     */
    @NonNull
    public final TextView badgeWasNotMe;

    @NonNull
    public final ItsMeButton btnAuthenticate;

    @NonNull
    public final ItsMeButton btnDismiss;

    @NonNull
    public final FrameLayout btnDismissFrame;

    @NonNull
    public final ConstraintLayout clButtons;

    @NonNull
    public final AppCompatImageView ivToggleTow;

    @NonNull
    public final LottieAnimationView lavImage;

    @NonNull
    public final ConstraintLayout layoutChild;

    @NonNull
    public final ConstraintLayout layoutGroup;

    @NonNull
    public final ItsMeTextView textOutOfBand;

    /**
     * Typed as MfaCircleTimerView, so if the layout puts a different class under timer_countdown,
     * bind fails with ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final MfaCircleTimerView timerCountdown;

    @NonNull
    public final ItsMeTextView tvChildFooter;

    @NonNull
    public final ItsMeTextView tvChildLocation;

    @NonNull
    public final ItsMeTextView tvChildSubtitle;

    @NonNull
    public final ItsMeTextView tvChildTitle;

    @NonNull
    public final ItsMeTextView tvDate;

    @NonNull
    public final ItsMeTextView tvFocusText;

    @NonNull
    public final ItsMeTextView tvTitle;

    /**
     * Typed as a plain View, so any view class under v_status_divider binds without error, but
     * callers get only View methods without a cast.
     */
    @NonNull
    public final View vStatusDivider;

    /**
     * Private, so inflate and bind are the only entry points. Eight ItsMeTextView and three
     * ConstraintLayout parameters share types, so bind must keep the argument order in line with
     * this list, or the views are bound to the wrong fields without any error.
     */
    private DashboardMfaItemBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView badgeWasNotMe,
        @NonNull ItsMeButton btnAuthenticate,
        @NonNull ItsMeButton btnDismiss,
        @NonNull FrameLayout btnDismissFrame,
        @NonNull ConstraintLayout clButtons,
        @NonNull AppCompatImageView ivToggleTow,
        @NonNull LottieAnimationView lavImage,
        @NonNull ConstraintLayout layoutChild,
        @NonNull ConstraintLayout layoutGroup,
        @NonNull ItsMeTextView textOutOfBand,
        @NonNull MfaCircleTimerView timerCountdown,
        @NonNull ItsMeTextView tvChildFooter,
        @NonNull ItsMeTextView tvChildLocation,
        @NonNull ItsMeTextView tvChildSubtitle,
        @NonNull ItsMeTextView tvChildTitle,
        @NonNull ItsMeTextView tvDate,
        @NonNull ItsMeTextView tvFocusText,
        @NonNull ItsMeTextView tvTitle,
        @NonNull View vStatusDivider
    ) {
        this.rootView = rootView;
        this.badgeWasNotMe = badgeWasNotMe;
        this.btnAuthenticate = btnAuthenticate;
        this.btnDismiss = btnDismiss;
        this.btnDismissFrame = btnDismissFrame;
        this.clButtons = clButtons;
        this.ivToggleTow = ivToggleTow;
        this.lavImage = lavImage;
        this.layoutChild = layoutChild;
        this.layoutGroup = layoutGroup;
        this.textOutOfBand = textOutOfBand;
        this.timerCountdown = timerCountdown;
        this.tvChildFooter = tvChildFooter;
        this.tvChildLocation = tvChildLocation;
        this.tvChildSubtitle = tvChildSubtitle;
        this.tvChildTitle = tvChildTitle;
        this.tvDate = tvDate;
        this.tvFocusText = tvFocusText;
        this.tvTitle = tvTitle;
        this.vStatusDivider = vStatusDivider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Always inflates without attaching, then adds the view by hand when attachToParent is true.
     * In that case parent must be non-null, because addView is called on it directly.
     */
    @NonNull
    public static DashboardMfaItemBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing parent lets the inflater build layout params from it. Passing false makes
        // inflate return the item's own root rather than the parent, which is what bind needs.
        View root = inflater.inflate(R.layout.item_basic_dashboard_mfa, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a child is missing the exception is thrown after the
        // view is already in parent.
        return bind(root);
    }

    /**
     * Resolves each child by id into its declared type and returns a binding. Otherwise it throws
     * a NullPointerException carrying the resource name of the first id that had no matching view.
     */
    @NonNull
    public static DashboardMfaItemBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was
        // missing.
        int id;
        // Any break leaves this block and goes to the throw. The normal path ends in the return
        // inside the block.
        missingId:
        {
            // Order matters for reporting: only the first missing view is named. For example, with
            // both badge_was_not_me and tv_date missing, the message names badge_was_not_me.
            id = R.id.badge_was_not_me;
            TextView badgeWasNotMe = ViewBindings.findChildViewById(rootView, id);
            if (badgeWasNotMe == null) {
                break missingId;
            }

            id = R.id.btn_authenticate;
            ItsMeButton btnAuthenticate = ViewBindings.findChildViewById(rootView, id);
            if (btnAuthenticate == null) {
                break missingId;
            }

            id = R.id.btn_dismiss;
            ItsMeButton btnDismiss = ViewBindings.findChildViewById(rootView, id);
            if (btnDismiss == null) {
                break missingId;
            }

            id = R.id.btn_dismiss_frame;
            FrameLayout btnDismissFrame = ViewBindings.findChildViewById(rootView, id);
            if (btnDismissFrame == null) {
                break missingId;
            }

            id = R.id.cl_buttons;
            ConstraintLayout clButtons = ViewBindings.findChildViewById(rootView, id);
            if (clButtons == null) {
                break missingId;
            }

            // Unlike most ids here, this one and the next few (layoutChild, layoutGroup,
            // textOutOfBand) are camelCase rather than snake_case, so the id spelling must be
            // checked in the layout, not inferred.
            id = R.id.ivToggleTow;
            AppCompatImageView ivToggleTow = ViewBindings.findChildViewById(rootView, id);
            if (ivToggleTow == null) {
                break missingId;
            }

            // MfaTagBinding also binds an id named lav_image. Each lookup is scoped to the
            // rootView passed in, so each binding finds the view inside its own tree.
            id = R.id.lav_image;
            LottieAnimationView lavImage = ViewBindings.findChildViewById(rootView, id);
            if (lavImage == null) {
                break missingId;
            }

            id = R.id.layoutChild;
            ConstraintLayout layoutChild = ViewBindings.findChildViewById(rootView, id);
            if (layoutChild == null) {
                break missingId;
            }

            id = R.id.layoutGroup;
            ConstraintLayout layoutGroup = ViewBindings.findChildViewById(rootView, id);
            if (layoutGroup == null) {
                break missingId;
            }

            id = R.id.textOutOfBand;
            ItsMeTextView textOutOfBand = ViewBindings.findChildViewById(rootView, id);
            if (textOutOfBand == null) {
                break missingId;
            }

            id = R.id.timer_countdown;
            MfaCircleTimerView timerCountdown = ViewBindings.findChildViewById(rootView, id);
            if (timerCountdown == null) {
                break missingId;
            }

            id = R.id.tv_child_footer;
            ItsMeTextView tvChildFooter = ViewBindings.findChildViewById(rootView, id);
            if (tvChildFooter == null) {
                break missingId;
            }

            id = R.id.tv_child_location;
            ItsMeTextView tvChildLocation = ViewBindings.findChildViewById(rootView, id);
            if (tvChildLocation == null) {
                break missingId;
            }

            id = R.id.tv_child_subtitle;
            ItsMeTextView tvChildSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvChildSubtitle == null) {
                break missingId;
            }

            id = R.id.tv_child_title;
            ItsMeTextView tvChildTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvChildTitle == null) {
                break missingId;
            }

            id = R.id.tv_date;
            ItsMeTextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tv_focus_text;
            ItsMeTextView tvFocusText = ViewBindings.findChildViewById(rootView, id);
            if (tvFocusText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            ItsMeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.v_status_divider;
            View vStatusDivider = ViewBindings.findChildViewById(rootView, id);
            if (vStatusDivider == null) {
                break missingId;
            }

            // Reached only after all nineteen lookups succeed. When built through inflate, the
            // LinearLayout cast holds only if the inflated layout's root is a LinearLayout.
            return new DashboardMfaItemBinding(
                (LinearLayout) rootView,
                badgeWasNotMe,
                btnAuthenticate,
                btnDismiss,
                btnDismissFrame,
                clButtons,
                ivToggleTow,
                lavImage,
                layoutChild,
                layoutGroup,
                textOutOfBand,
                timerCountdown,
                tvChildFooter,
                tvChildLocation,
                tvChildSubtitle,
                tvChildTitle,
                tvDate,
                tvFocusText,
                tvTitle,
                vStatusDivider
            );
        }
        // Converts the failing numeric id into its package:type/entry name, so the message shows
        // the id used in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
