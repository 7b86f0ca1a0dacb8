/*
 * Gives typed access to a FIDO authenticator picker screen: a next button, an icon, the
 * authenticator RecyclerView and two description texts. There is only a bind entry point, so the
 * view tree must already be inflated elsewhere and handed in. bind resolves each required child in
 * a fixed order and throws on the first absent one. It then fixes all references in the returned
 * holder.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class FidoPickerBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ImageView fidoIcon;
    @NonNull public final ItsMeButton nextButton;
    @NonNull public final RecyclerView authenticatorList;
    @NonNull public final ItsMeTextView enableDescription;
    @NonNull public final ItsMeTextView fidoPickerDescription;

    /**
     * The parameter order puts the button before the icon, which differs from the field order;
     * bind passes its arguments in this parameter order, so the two must change together.
     */
    private FidoPickerBinding(@NonNull ConstraintLayout root,
            @NonNull ItsMeButton nextButton,
            @NonNull ImageView fidoIcon,
            @NonNull RecyclerView authenticatorList,
            @NonNull ItsMeTextView enableDescription,
            @NonNull ItsMeTextView fidoPickerDescription) {
        this.root = root;
        this.nextButton = nextButton;
        this.fidoIcon = fidoIcon;
        this.authenticatorList = authenticatorList;
        this.enableDescription = enableDescription;
        this.fidoPickerDescription = fidoPickerDescription;
    }

    @NonNull
    public static FidoPickerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The lookups run in a fixed sequence. If several views are missing, only the first in
            // this order is reported: btn_next before iv_fido_authenticator, and so on down to
            // tv_fido_picker_description.
            id = R.id.btn_next;
            ItsMeButton nextButton = (ItsMeButton) ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.iv_fido_authenticator;
            ImageView fidoIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (fidoIcon == null) {
                break missingId;
            }

            id = R.id.rv_authenticators;
            // The RecyclerView is only located here; setting its adapter and layout manager is
            // left to whoever uses the binding.
            RecyclerView authenticatorList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (authenticatorList == null) {
                break missingId;
            }

            id = R.id.tv_enable_description;
            ItsMeTextView enableDescription = (ItsMeTextView) ViewBindings.findChildViewById(rootView, id);
            if (enableDescription == null) {
                break missingId;
            }

            id = R.id.tv_fido_picker_description;
            ItsMeTextView fidoPickerDescription = (ItsMeTextView) ViewBindings.findChildViewById(rootView, id);
            if (fidoPickerDescription == null) {
                break missingId;
            }

            // Reaching this line means all five lookups returned non-null. A root that is not a
            // ConstraintLayout still fails here with ClassCastException.
            return new FidoPickerBinding((ConstraintLayout) rootView, nextButton, fidoIcon, authenticatorList, enableDescription, fidoPickerDescription);
        }
        // id holds the ID of whichever lookup broke the block, so the message names exactly one
        // missing view.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
