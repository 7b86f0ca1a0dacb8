/*
 * Binds a list row from list_item_local_flag that has a single required child, a material switch.
 * inflate creates the row and bind checks for the switch by ID. The result pairs the switch with
 * the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import secureauth.android.token.R;

public final class LocalFlagItemBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final SwitchMaterial statusSwitch;

    private LocalFlagItemBinding(@NonNull ConstraintLayout root,
            @NonNull SwitchMaterial statusSwitch) {
        this.root = root;
        this.statusSwitch = statusSwitch;
    }

    @NonNull
    public static LocalFlagItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated detached so that attaching stays under this method's control. A
        // RecyclerView adapter would normally pass false, because the RecyclerView attaches rows
        // itself.
        View root = inflater.inflate(R.layout.list_item_local_flag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LocalFlagItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.switch_status;
            // With only one lookup, a missing switch_status is the only way to reach the throw
            // below.
            SwitchMaterial statusSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
            if (statusSwitch == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; otherwise the cast fails before a binding
            // exists.
            return new LocalFlagItemBinding((ConstraintLayout) rootView, statusSwitch);
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
