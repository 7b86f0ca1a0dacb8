/*
 * Wraps a list-item layout whose LinearLayout root holds two included sub-layouts exposed as
 * nested bindings. inflate builds the tree and hands it to bind. bind finds layoutChild and
 * layoutGroup, binds the first with SessionItemBinding and the second with MfaTagBinding, and
 * throws naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import secureauth.android.token.R;

public final class TransactionItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A nested binding for the session row under layoutChild; its eleven views are reached through
     * this object.
     */
    @NonNull
    public final SessionItemBinding child;

    @NonNull
    public final MfaTagBinding group;

    private TransactionItemBinding(@NonNull LinearLayout rootView,
            @NonNull SessionItemBinding child, @NonNull MfaTagBinding group) {
        this.rootView = rootView;
        this.child = child;
        this.group = group;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TransactionItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is this item's root and not the parent, which
        // is what bind expects.
        View root = inflater.inflate(R.layout.list_item_transaction, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent; with null this call fails before
            // binding.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TransactionItemBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            id = R.id.layoutChild;
            View child = ViewBindings.findChildViewById(rootView, id);
            if (child == null) {
                break missingId;
            }
            // SessionItemBinding.bind runs before layoutGroup is looked up. If the session row
            // lacks one of its own ids, that exception propagates and layoutGroup is never
            // checked.
            SessionItemBinding binding_child = SessionItemBinding.bind(child);

            id = R.id.layoutGroup;
            View group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }
            MfaTagBinding binding_group = MfaTagBinding.bind(group);

            // The cast needs the layout root to be a LinearLayout and runs only after both nested
            // bindings have been built.
            return new TransactionItemBinding((LinearLayout) rootView, binding_child, binding_group);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
