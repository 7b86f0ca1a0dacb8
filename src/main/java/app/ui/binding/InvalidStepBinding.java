/*
 * Binds an already inflated ConstraintLayout screen with an image, a title text and a description
 * text. The private constructor leaves bind as the only entry point. bind checks imageAcceptto,
 * textInvalidDescription and textStepTitle in that order, exposes the root again as content, and
 * throws naming the first missing id.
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

public final class InvalidStepBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView image;

    /**
     * The same object as the root; it is assigned in bind by casting rootView, not found by id.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ItsMeTextView descriptionText;

    @NonNull
    public final ItsMeTextView titleText;

    private InvalidStepBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView image,
            @NonNull ConstraintLayout content, @NonNull ItsMeTextView descriptionText,
            @NonNull ItsMeTextView titleText) {
        this.rootView = rootView;
        this.image = image;
        this.content = content;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InvalidStepBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            id = R.id.imageAcceptto;
            AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // The cast follows the image lookup. When imageAcceptto is missing, the missing-view
            // error is raised regardless of the root type; otherwise a non-ConstraintLayout root
            // throws ClassCastException here before the text checks.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.textInvalidDescription;
            ItsMeTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.textStepTitle;
            // With both text ids missing, the exception names textInvalidDescription, since it is
            // checked first.
            ItsMeTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new InvalidStepBinding((ConstraintLayout) rootView, image, content,
                    descriptionText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
