/*
 * Wraps a list-item layout whose LinearLayout root holds two included sub-layouts, each exposed as
 * its own nested binding. inflate builds the view tree and hands it to bind. bind finds the two
 * include roots by id, binds each with its own binding class, and either returns a complete
 * binding or throws naming the first id it could not find.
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

public final class AuditLogItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ConnectionDetailBinding child;

    @NonNull
    public final MfaTagItemBinding group;

    private AuditLogItemBinding(@NonNull LinearLayout rootView,
            @NonNull ConnectionDetailBinding child, @NonNull MfaTagItemBinding group) {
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
    public static AuditLogItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, even with a parent, so the parent only supplies layout
        // params; attaching is done by hand below so that bind always receives the item's own root
        // rather than the parent.
        View root = inflater.inflate(R.layout.item_basic_dashboard_audit_log, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent; with null this call fails before any
            // binding happens.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuditLogItemBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            id = R.id.layoutChild;
            View child = ViewBindings.findChildViewById(rootView, id);
            if (child == null) {
                break missingId;
            }
            // The child's nested bind runs before layoutGroup is looked up, so if it throws,
            // layoutGroup is never checked.
            ConnectionDetailBinding binding_child = ConnectionDetailBinding.bind(child);

            id = R.id.layoutGroup;
            View group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }
            MfaTagItemBinding binding_group = MfaTagItemBinding.bind(group);

            // The cast succeeds only when the layout root is a LinearLayout, and it runs only
            // after both lookups have passed.
            return new AuditLogItemBinding((LinearLayout) rootView, binding_child, binding_group);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
