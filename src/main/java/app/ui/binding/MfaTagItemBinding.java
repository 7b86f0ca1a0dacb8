/*
 * Binds a ConstraintLayout item holding an inner tag container, a color container, two icons, a
 * Lottie animation and three text views, eight required children in all. bind is the only entry
 * point and checks the ids in a fixed order from cl_mfa_tag to tv_mfa_tag, throwing on the first
 * one absent. AuditLogItemBinding uses this class for the view under layoutGroup, so a missing id
 * here also aborts that outer bind.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;
import com.airbnb.lottie.LottieAnimationView;

import secureauth.android.token.R;

public final class MfaTagItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found under cl_mfa_tag as a descendant of the root; it is a separate view, not the root
     * itself.
     */
    @NonNull
    public final ConstraintLayout mfaTag;

    /**
     * A second inner ConstraintLayout, found under cl_tag_color and separate from both the root
     * and mfaTag.
     */
    @NonNull
    public final ConstraintLayout tagColor;

    @NonNull
    public final AppCompatImageView offlineIcon;

    @NonNull
    public final AppCompatImageView toggleIcon;

    /**
     * Only the view is bound; no animation is loaded or started here.
     */
    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final ItsMeTextView subtitleDate;

    /**
     * Like subtitleDate and mfaTagText, this is only bound; callers set its text through the
     * field.
     */
    @NonNull
    public final ItsMeTextView title;

    @NonNull
    public final ItsMeTextView mfaTagText;

    private MfaTagItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout mfaTag, @NonNull ConstraintLayout tagColor,
            @NonNull AppCompatImageView offlineIcon, @NonNull AppCompatImageView toggleIcon,
            @NonNull LottieAnimationView animation, @NonNull ItsMeTextView subtitleDate,
            @NonNull ItsMeTextView title, @NonNull ItsMeTextView mfaTagText) {
        this.rootView = rootView;
        this.mfaTag = mfaTag;
        this.tagColor = tagColor;
        this.offlineIcon = offlineIcon;
        this.toggleIcon = toggleIcon;
        this.animation = animation;
        this.subtitleDate = subtitleDate;
        this.title = title;
        this.mfaTagText = mfaTagText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MfaTagItemBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            // Each lookup runs only if the one before succeeded. With cl_tag_color and tv_mfa_tag
            // both missing, the message names cl_tag_color.
            id = R.id.cl_mfa_tag;
            ConstraintLayout mfaTag = ViewBindings.findChildViewById(rootView, id);
            if (mfaTag == null) {
                break missingId;
            }

            id = R.id.cl_tag_color;
            ConstraintLayout tagColor = ViewBindings.findChildViewById(rootView, id);
            if (tagColor == null) {
                break missingId;
            }

            id = R.id.iv_offline;
            AppCompatImageView offlineIcon = ViewBindings.findChildViewById(rootView, id);
            if (offlineIcon == null) {
                break missingId;
            }

            id = R.id.iv_toggle_row;
            AppCompatImageView toggleIcon = ViewBindings.findChildViewById(rootView, id);
            if (toggleIcon == null) {
                break missingId;
            }

            id = R.id.lav_image;
            LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
            if (animation == null) {
                break missingId;
            }

            id = R.id.textSubtitleDate;
            ItsMeTextView subtitleDate = ViewBindings.findChildViewById(rootView, id);
            if (subtitleDate == null) {
                break missingId;
            }

            id = R.id.textTitle;
            ItsMeTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tv_mfa_tag;
            ItsMeTextView mfaTagText = ViewBindings.findChildViewById(rootView, id);
            if (mfaTagText == null) {
                break missingId;
            }

            // The root cast runs after all eight lookups, so any missing view is reported before a
            // wrong root type would be.
            return new MfaTagItemBinding((ConstraintLayout) rootView, mfaTag, tagColor, offlineIcon,
                    toggleIcon, animation, subtitleDate, title, mfaTagText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
