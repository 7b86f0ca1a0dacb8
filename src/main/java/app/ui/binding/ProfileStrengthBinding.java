/*
 * Binds an already inflated ConstraintLayout panel holding a shield image, an inner top section,
 * three text views and five plain views. bind is the only entry point; it checks ten ids in a
 * fixed order and throws naming the first missing one, so a binding exists only when all ten views
 * were found. No text, image or visibility is set here; callers fill them in through the public
 * fields.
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

public final class ProfileStrengthBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView shieldImage;

    /**
     * Found under layoutProfileTop as a descendant of the root; it is a separate ConstraintLayout,
     * not the root.
     */
    @NonNull
    public final ConstraintLayout profileTop;

    @NonNull
    public final ItsMeTextView authProfileText;

    /**
     * Bound only; no number or percent formatting happens in this class.
     */
    @NonNull
    public final ItsMeTextView percentageText;

    @NonNull
    public final ItsMeTextView strengthText;

    /**
     * This field and the four after it are typed as plain View, so callers get only View methods
     * unless they cast.
     */
    @NonNull
    public final View bottomView;

    @NonNull
    public final View toggleButtonView;

    @NonNull
    public final View devicesView;

    @NonNull
    public final View profileView;

    @NonNull
    public final View topView;

    private ProfileStrengthBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView shieldImage, @NonNull ConstraintLayout profileTop,
            @NonNull ItsMeTextView authProfileText, @NonNull ItsMeTextView percentageText,
            @NonNull ItsMeTextView strengthText, @NonNull View bottomView,
            @NonNull View toggleButtonView, @NonNull View devicesView, @NonNull View profileView,
            @NonNull View topView) {
        this.rootView = rootView;
        this.shieldImage = shieldImage;
        this.profileTop = profileTop;
        this.authProfileText = authProfileText;
        this.percentageText = percentageText;
        this.strengthText = strengthText;
        this.bottomView = bottomView;
        this.toggleButtonView = toggleButtonView;
        this.devicesView = devicesView;
        this.profileView = profileView;
        this.topView = topView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileStrengthBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            // Lookups follow this exact order. With imageShield present but textPercentage and
            // viewTop both missing, the exception names textPercentage.
            id = R.id.imageShield;
            AppCompatImageView shieldImage = ViewBindings.findChildViewById(rootView, id);
            if (shieldImage == null) {
                break missingId;
            }

            id = R.id.layoutProfileTop;
            ConstraintLayout profileTop = ViewBindings.findChildViewById(rootView, id);
            if (profileTop == null) {
                break missingId;
            }

            id = R.id.textAuthProfile;
            ItsMeTextView authProfileText = ViewBindings.findChildViewById(rootView, id);
            if (authProfileText == null) {
                break missingId;
            }

            id = R.id.textPercentage;
            ItsMeTextView percentageText = ViewBindings.findChildViewById(rootView, id);
            if (percentageText == null) {
                break missingId;
            }

            id = R.id.textStrength;
            ItsMeTextView strengthText = ViewBindings.findChildViewById(rootView, id);
            if (strengthText == null) {
                break missingId;
            }

            // viewBottom and viewTop are also ids in CircleImageBinding; each bind searches only
            // under its own rootView, so the shared ids resolve to different views.
            id = R.id.viewBottom;
            View bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }

            id = R.id.viewButtonToggle;
            View toggleButtonView = ViewBindings.findChildViewById(rootView, id);
            if (toggleButtonView == null) {
                break missingId;
            }

            id = R.id.viewDevices;
            View devicesView = ViewBindings.findChildViewById(rootView, id);
            if (devicesView == null) {
                break missingId;
            }

            id = R.id.viewProfile;
            View profileView = ViewBindings.findChildViewById(rootView, id);
            if (profileView == null) {
                break missingId;
            }

            id = R.id.viewTop;
            View topView = ViewBindings.findChildViewById(rootView, id);
            if (topView == null) {
                break missingId;
            }

            // The root cast comes after all ten lookups, so missing views are always reported
            // before a wrong root type.
            return new ProfileStrengthBinding((ConstraintLayout) rootView, shieldImage, profileTop,
                    authProfileText, percentageText, strengthText, bottomView, toggleButtonView,
                    devicesView, profileView, topView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
