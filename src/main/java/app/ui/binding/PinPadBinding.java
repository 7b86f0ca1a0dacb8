/*
 * Binds a PIN entry screen made of ten digit keys, delete, fingerprint, forget-code and skip
 * buttons, a logo, a dial container, a ViewPager2 and an included preview layout. bind resolves
 * every child in a fixed order and stops at the first missing one. It wraps the preview view in
 * its own CircleIndicatorBinding. It reuses the root ConstraintLayout as rootLayout. The holder is
 * immutable, so wiring the keys to PIN input is entirely up to the caller.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.soldenix.style.ItsMeButton;

import secureauth.android.token.R;

public final class PinPadBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final AppCompatImageButton deleteButton;
    @NonNull public final AppCompatImageButton fingerprintButton;
    /**
     * The digits are ten separate fields, not an array, so code that handles each key the same way
     * must reference all ten.
     */
    @NonNull public final ItsMeButton digitButton0;
    @NonNull public final ItsMeButton digitButton1;
    @NonNull public final ItsMeButton digitButton2;
    @NonNull public final ItsMeButton digitButton3;
    @NonNull public final ItsMeButton digitButton4;
    @NonNull public final ItsMeButton digitButton5;
    @NonNull public final ItsMeButton digitButton6;
    @NonNull public final ItsMeButton digitButton7;
    @NonNull public final ItsMeButton digitButton8;
    @NonNull public final ItsMeButton digitButton9;
    @NonNull public final ItsMeButton forgetCodeButton;
    @NonNull public final ItsMeButton skipButton;
    @NonNull public final AppCompatImageView logoImage;
    @NonNull public final ConstraintLayout dialLayout;
    /**
     * This is a nested binding for the included preview layout rather than a plain view; its
     * children are reached through it.
     */
    @NonNull public final CircleIndicatorBinding previewBinding;
    /**
     * This is always the same object as root, because bind assigns both from rootView.
     */
    @NonNull public final ConstraintLayout rootLayout;
    @NonNull public final ViewPager2 pager;

    /**
     * Most parameters share a type, for instance ten consecutive ItsMeButton digits. The compiler
     * therefore cannot catch arguments swapped at the call site; bind must pass them in exactly
     * this order.
     */
    private PinPadBinding(@NonNull ConstraintLayout root,
            @NonNull ItsMeButton digitButton0,
            @NonNull ItsMeButton digitButton1,
            @NonNull ItsMeButton digitButton2,
            @NonNull ItsMeButton digitButton3,
            @NonNull ItsMeButton digitButton4,
            @NonNull ItsMeButton digitButton5,
            @NonNull ItsMeButton digitButton6,
            @NonNull ItsMeButton digitButton7,
            @NonNull ItsMeButton digitButton8,
            @NonNull ItsMeButton digitButton9,
            @NonNull AppCompatImageButton deleteButton,
            @NonNull AppCompatImageButton fingerprintButton,
            @NonNull ItsMeButton forgetCodeButton,
            @NonNull ItsMeButton skipButton,
            @NonNull AppCompatImageView logoImage,
            @NonNull ConstraintLayout dialLayout,
            @NonNull CircleIndicatorBinding previewBinding,
            @NonNull ConstraintLayout rootLayout,
            @NonNull ViewPager2 pager) {
        this.root = root;
        this.digitButton0 = digitButton0;
        this.digitButton1 = digitButton1;
        this.digitButton2 = digitButton2;
        this.digitButton3 = digitButton3;
        this.digitButton4 = digitButton4;
        this.digitButton5 = digitButton5;
        this.digitButton6 = digitButton6;
        this.digitButton7 = digitButton7;
        this.digitButton8 = digitButton8;
        this.digitButton9 = digitButton9;
        this.deleteButton = deleteButton;
        this.fingerprintButton = fingerprintButton;
        this.forgetCodeButton = forgetCodeButton;
        this.skipButton = skipButton;
        this.logoImage = logoImage;
        this.dialLayout = dialLayout;
        this.previewBinding = previewBinding;
        this.rootLayout = rootLayout;
        this.pager = pager;
    }

    @NonNull
    public static PinPadBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups go btn0 through btn9, then the other buttons, the logo, the dial, the
            // preview and the pager. If btn3 and btnSkip are both missing, only btn3 is reported.
            id = R.id.btn0;
            ItsMeButton digitButton0 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton0 == null) {
                break missingId;
            }

            id = R.id.btn1;
            ItsMeButton digitButton1 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton1 == null) {
                break missingId;
            }

            id = R.id.btn2;
            ItsMeButton digitButton2 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton2 == null) {
                break missingId;
            }

            id = R.id.btn3;
            ItsMeButton digitButton3 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton3 == null) {
                break missingId;
            }

            id = R.id.btn4;
            ItsMeButton digitButton4 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton4 == null) {
                break missingId;
            }

            id = R.id.btn5;
            ItsMeButton digitButton5 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton5 == null) {
                break missingId;
            }

            id = R.id.btn6;
            ItsMeButton digitButton6 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton6 == null) {
                break missingId;
            }

            id = R.id.btn7;
            ItsMeButton digitButton7 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton7 == null) {
                break missingId;
            }

            id = R.id.btn8;
            ItsMeButton digitButton8 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton8 == null) {
                break missingId;
            }

            id = R.id.btn9;
            ItsMeButton digitButton9 = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (digitButton9 == null) {
                break missingId;
            }

            id = R.id.btnDelete;
            AppCompatImageButton deleteButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.btnFingerprint;
            AppCompatImageButton fingerprintButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
            if (fingerprintButton == null) {
                break missingId;
            }

            id = R.id.btnForgetCode;
            ItsMeButton forgetCodeButton = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (forgetCodeButton == null) {
                break missingId;
            }

            id = R.id.btnSkip;
            ItsMeButton skipButton = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.imageLogoItsMe;
            AppCompatImageView logoImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.layoutDial;
            ConstraintLayout dialLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (dialLayout == null) {
                break missingId;
            }

            id = R.id.layoutPreview;
            // The preview is fetched as a plain View because only the nested binding needs its
            // concrete type.
            View layoutPreview = ViewBindings.findChildViewById(rootView, id);
            if (layoutPreview == null) {
                break missingId;
            }
            // Any exception thrown inside CircleIndicatorBinding.bind propagates directly and does
            // not pass through the missing-ID throw at the end of this method.
            CircleIndicatorBinding previewBinding = CircleIndicatorBinding.bind(layoutPreview);

            // The root cannot be found by findChildViewById, which searches only descendants, so
            // it is cast directly. This happens before the pager lookup but has no effect if that
            // lookup then fails.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.viewPager;
            ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // Each argument lines up with the constructor's parameter list by position. For
            // example, exchanging digitButton3 and digitButton4 here would still compile but wire
            // the wrong keys to the wrong fields.
            return new PinPadBinding((ConstraintLayout) rootView,
                    digitButton0,
                    digitButton1,
                    digitButton2,
                    digitButton3,
                    digitButton4,
                    digitButton5,
                    digitButton6,
                    digitButton7,
                    digitButton8,
                    digitButton9,
                    deleteButton,
                    fingerprintButton,
                    forgetCodeButton,
                    skipButton,
                    logoImage,
                    dialLayout,
                    previewBinding,
                    rootLayout,
                    pager);
        }
        // id is last set by whichever lookup failed. If only viewPager is missing, the message
        // names viewPager even though the preview binding was already built.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
