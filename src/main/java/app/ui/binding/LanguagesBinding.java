/*
 * Binds an already inflated ConstraintLayout screen holding a header view and a RecyclerView. bind
 * finds header_languages and then recycler_view, and either returns the binding or throws naming
 * the first one missing. Its private constructor makes bind the only entry point.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.HeaderView;

import secureauth.android.token.R;

public final class LanguagesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final HeaderView header;

    /**
     * Only the view is bound here; no adapter or layout manager is set.
     */
    @NonNull
    public final RecyclerView recyclerView;

    private LanguagesBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderView header,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.header = header;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LanguagesBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            id = R.id.header_languages;
            HeaderView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast after both lookups, so missing views are reported before a wrong
            // root type.
            return new LanguagesBinding((ConstraintLayout) rootView, header, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
