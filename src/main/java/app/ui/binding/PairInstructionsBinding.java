/*
 * Binds the pairing instructions screen: an image button, five action buttons, an email input, a
 * logo, two labels and the layout that holds the pairing buttons. Only bind is offered, and it
 * takes an already inflated ConstraintLayout root. It resolves eleven children in a fixed order,
 * storing each id before the search so the final throw names the first absent one. The binding is
 * built only when all eleven are present, and the root is exposed a second time as contentLayout.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class PairInstructionsBinding implements ViewBinding {
    /**
     * An AppCompatImageButton, unlike the five ItsMeButton fields, so bind casts it to that type.
     */
    public final AppCompatImageButton buttonHowToPair;
    public final ItsMeButton buttonInviteDev;
    public final ItsMeButton buttonInviteM2m;
    public final ItsMeButton buttonInviteMfa;
    public final ItsMeButton buttonNoAccessToEmail;
    public final ItsMeButton buttonSubmit;
    /**
     * Not a separate child: bind passes the root here, so it is the same object getRoot returns.
     */
    public final ConstraintLayout contentLayout;
    public final ItsMeEditText emailInput;
    public final AppCompatImageView logoImage;
    /**
     * Filled from cl_pairing_btns.
     */
    public final ConstraintLayout pairingButtonsLayout;
    private final ConstraintLayout rootView;
    public final ItsMeTextView textEnterEmail;
    public final ItsMeTextView textHowToPair;

    /**
     * Same-typed parameters are positional. The five ItsMeButtons go to invite dev, invite m2m,
     * invite mfa, no access to email, then submit. The first ConstraintLayout after them becomes
     * pairingButtonsLayout and the second becomes contentLayout. A swap compiles but binds the
     * wrong views.
     */
    private PairInstructionsBinding(ConstraintLayout constraintLayout, AppCompatImageButton appCompatImageButton, ItsMeButton itsMeButton, ItsMeButton itsMeButton2, ItsMeButton itsMeButton3, ItsMeButton itsMeButton4, ItsMeButton itsMeButton5, ConstraintLayout constraintLayout2, ItsMeEditText itsMeEditText, AppCompatImageView appCompatImageView, ConstraintLayout constraintLayout3, ItsMeTextView itsMeTextView, ItsMeTextView itsMeTextView2) {
        this.rootView = constraintLayout;
        this.buttonHowToPair = appCompatImageButton;
        this.buttonInviteDev = itsMeButton;
        this.buttonInviteM2m = itsMeButton2;
        this.buttonInviteMfa = itsMeButton3;
        this.buttonNoAccessToEmail = itsMeButton4;
        this.buttonSubmit = itsMeButton5;
        this.pairingButtonsLayout = constraintLayout2;
        this.emailInput = itsMeEditText;
        this.logoImage = appCompatImageView;
        this.contentLayout = constraintLayout3;
        this.textEnterEmail = itsMeTextView;
        this.textHowToPair = itsMeTextView2;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Each id is stored before its lookup so the throw can report it. For example, if the three
     * invite buttons are found but btnNoAccessToEmail is not, id holds R.id.btnNoAccessToEmail
     * when that lookup returns null, and that name ends up in the message.
     */
    public static PairInstructionsBinding bind(View view) {
        int id = R.id.btnHowToPair;
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewBindings.findChildViewById(view, id);
        if (appCompatImageButton != null) {
            id = R.id.btn_invite_dev;
            ItsMeButton itsMeButton = (ItsMeButton) ViewBindings.findChildViewById(view, id);
            if (itsMeButton != null) {
                id = R.id.btn_invite_m2m;
                ItsMeButton itsMeButton2 = (ItsMeButton) ViewBindings.findChildViewById(view, id);
                if (itsMeButton2 != null) {
                    id = R.id.btn_invite_mfa;
                    ItsMeButton itsMeButton3 = (ItsMeButton) ViewBindings.findChildViewById(view, id);
                    if (itsMeButton3 != null) {
                        id = R.id.btnNoAccessToEmail;
                        ItsMeButton itsMeButton4 = (ItsMeButton) ViewBindings.findChildViewById(view, id);
                        if (itsMeButton4 != null) {
                            id = R.id.btnSubmit;
                            ItsMeButton itsMeButton5 = (ItsMeButton) ViewBindings.findChildViewById(view, id);
                            if (itsMeButton5 != null) {
                                id = R.id.cl_pairing_btns;
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                if (constraintLayout != null) {
                                    id = R.id.editEmail;
                                    ItsMeEditText itsMeEditText = (ItsMeEditText) ViewBindings.findChildViewById(view, id);
                                    if (itsMeEditText != null) {
                                        // imageLogoItsMe fills the logoImage field.
                                        id = R.id.imageLogoItsMe;
                                        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                        if (appCompatImageView != null) {
                                            // The root is cast only after nine children were
                                            // found; a root of another type fails with
                                            // ClassCastException here rather than with the
                                            // missing-view message.
                                            ConstraintLayout constraintLayout2 = (ConstraintLayout) view;
                                            id = R.id.textEnterEmailAddress;
                                            ItsMeTextView itsMeTextView = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                            if (itsMeTextView != null) {
                                                id = R.id.textHowToPair;
                                                ItsMeTextView itsMeTextView2 = (ItsMeTextView) ViewBindings.findChildViewById(view, id);
                                                if (itsMeTextView2 != null) {
                                                    // constraintLayout2 is the root and is passed both
                                                    // as root and as contentLayout; constraintLayout,
                                                    // from cl_pairing_btns, becomes
                                                    // pairingButtonsLayout.
                                                    return new PairInstructionsBinding(constraintLayout2, appCompatImageButton, itsMeButton, itsMeButton2, itsMeButton3, itsMeButton4, itsMeButton5, constraintLayout, itsMeEditText, appCompatImageView, constraintLayout2, itsMeTextView, itsMeTextView2);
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
        // Reached on the first null lookup; id names that view through its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
