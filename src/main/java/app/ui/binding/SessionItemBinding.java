/*
 * Binds an already inflated ConstraintLayout row with an inner container, an accessory icon, seven
 * text views, a divider and an accent bar. bind checks eleven ids in a fixed order, exposes the
 * root again as content, and throws naming the first missing one. TransactionItemBinding uses this
 * class for the view under layoutChild, so a missing id here also aborts that outer bind.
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

public final class SessionItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found under cl_container as a descendant of the root; it is separate from content, which is
     * the root itself.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * The same object as the root; bind assigns it by casting rootView instead of looking it up.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final AppCompatImageView accessoryIcon;

    /**
     * This and the other six text views are only bound; their text is set by callers.
     */
    @NonNull
    public final ItsMeTextView descriptionText;

    @NonNull
    public final ItsMeTextView ipText;

    @NonNull
    public final ItsMeTextView outOfBandText;

    @NonNull
    public final ItsMeTextView sourceText;

    @NonNull
    public final ItsMeTextView titleText;

    /**
     * divider and accentBar are plain Views, so only View methods such as visibility or background
     * are available without a cast.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final View accentBar;

    @NonNull
    public final ItsMeTextView locationText;

    @NonNull
    public final ItsMeTextView statusText;

    private SessionItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container, @NonNull ConstraintLayout content,
            @NonNull AppCompatImageView accessoryIcon, @NonNull ItsMeTextView descriptionText,
            @NonNull ItsMeTextView ipText, @NonNull ItsMeTextView outOfBandText,
            @NonNull ItsMeTextView sourceText, @NonNull ItsMeTextView titleText,
            @NonNull View divider, @NonNull View accentBar, @NonNull ItsMeTextView locationText,
            @NonNull ItsMeTextView statusText) {
        this.rootView = rootView;
        this.container = container;
        this.content = content;
        this.accessoryIcon = accessoryIcon;
        this.descriptionText = descriptionText;
        this.ipText = ipText;
        this.outOfBandText = outOfBandText;
        this.sourceText = sourceText;
        this.titleText = titleText;
        this.divider = divider;
        this.accentBar = accentBar;
        this.locationText = locationText;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SessionItemBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            id = R.id.cl_container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The cast follows the cl_container lookup. A missing cl_container is reported first;
            // otherwise a non-ConstraintLayout root throws ClassCastException here before
            // iv_accessory is checked.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.iv_accessory;
            AppCompatImageView accessoryIcon = ViewBindings.findChildViewById(rootView, id);
            if (accessoryIcon == null) {
                break missingId;
            }

            id = R.id.textDescription;
            ItsMeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            // Lookups stop at the first null. If textIP and text_status are both missing, the
            // exception names textIP.
            id = R.id.textIP;
            ItsMeTextView ipText = ViewBindings.findChildViewById(rootView, id);
            if (ipText == null) {
                break missingId;
            }

            id = R.id.textOutOfBand;
            ItsMeTextView outOfBandText = ViewBindings.findChildViewById(rootView, id);
            if (outOfBandText == null) {
                break missingId;
            }

            id = R.id.textSource;
            ItsMeTextView sourceText = ViewBindings.findChildViewById(rootView, id);
            if (sourceText == null) {
                break missingId;
            }

            id = R.id.textTitleChild;
            ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.v_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.v_accent_bar;
            View accentBar = ViewBindings.findChildViewById(rootView, id);
            if (accentBar == null) {
                break missingId;
            }

            id = R.id.text_location;
            ItsMeTextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }

            id = R.id.text_status;
            ItsMeTextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The constructor takes several ItsMeTextView arguments in a row, so swapping two of
            // them, such as descriptionText and ipText, would still compile but would bind each
            // field to the wrong view.
            return new SessionItemBinding((ConstraintLayout) rootView, container, content,
                    accessoryIcon, descriptionText, ipText, outOfBandText, sourceText, titleText,
                    divider, accentBar, locationText, statusText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
