/*
 * Binds a logs screen to typed fields: a header ConstraintLayout, an ImageView, a progress bar, a
 * RecyclerView and four text views. bind takes an inflated root ConstraintLayout and looks up the
 * eight children in a fixed order. It then either builds the binding or throws a
 * NullPointerException naming the first missing id. The fields are final, so an instance belongs
 * to one view tree.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.ItsMeProgressBar;

import secureauth.android.token.R;

public final class LogsBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot, which hands back the same view that bind received.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout constraintHeader;

    @NonNull
    public final ImageView imageViewBack;

    @NonNull
    public final ItsMeProgressBar progressLoading;

    /**
     * bind only stores this view. It sets no adapter or layout manager, so the caller must attach
     * them before any rows appear.
     */
    @NonNull
    public final RecyclerView recyclerLogs;

    /**
     * These four text views are platform TextView rather than the styled text type used in other
     * bindings, and bind checks only that each id resolves to a TextView.
     */
    @NonNull
    public final TextView textViewExport;

    @NonNull
    public final TextView textViewRefresh;

    @NonNull
    public final TextView textViewReset;

    @NonNull
    public final TextView textViewSave;

    /**
     * Private, so bind is the sole way to build an instance. Four TextView parameters share a
     * type, so bind's argument order is the only thing that keeps export, refresh, reset and save
     * on the right fields.
     */
    private LogsBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout constraintHeader,
        @NonNull ImageView imageViewBack,
        @NonNull ItsMeProgressBar progressLoading,
        @NonNull RecyclerView recyclerLogs,
        @NonNull TextView textViewExport,
        @NonNull TextView textViewRefresh,
        @NonNull TextView textViewReset,
        @NonNull TextView textViewSave
    ) {
        this.rootView = rootView;
        this.constraintHeader = constraintHeader;
        this.imageViewBack = imageViewBack;
        this.progressLoading = progressLoading;
        this.recyclerLogs = recyclerLogs;
        this.textViewExport = textViewExport;
        this.textViewRefresh = textViewRefresh;
        this.textViewReset = textViewReset;
        this.textViewSave = textViewSave;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up each child under rootView and assigns it to its declared type. A view of the wrong
     * class fails with ClassCastException, and a missing view fails with NullPointerException
     * naming its id.
     */
    @NonNull
    public static LogsBinding bind(@NonNull View rootView) {
        // Declared before the labeled block so the error path can read the id of whichever lookup
        // broke out.
        int id;
        missingId:
        {
            // Checked in field order, and the first absent view is the one reported. For example,
            // if recyclerLogs and textViewSave are both missing, the message names recyclerLogs.
            id = R.id.constraintHeader;
            ConstraintLayout constraintHeader = ViewBindings.findChildViewById(rootView, id);
            if (constraintHeader == null) {
                break missingId;
            }

            id = R.id.imageViewBack;
            ImageView imageViewBack = ViewBindings.findChildViewById(rootView, id);
            if (imageViewBack == null) {
                break missingId;
            }

            id = R.id.progressLoading;
            ItsMeProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressLoading == null) {
                break missingId;
            }

            id = R.id.recyclerLogs;
            RecyclerView recyclerLogs = ViewBindings.findChildViewById(rootView, id);
            if (recyclerLogs == null) {
                break missingId;
            }

            id = R.id.textViewExport;
            TextView textViewExport = ViewBindings.findChildViewById(rootView, id);
            if (textViewExport == null) {
                break missingId;
            }

            id = R.id.textViewRefresh;
            TextView textViewRefresh = ViewBindings.findChildViewById(rootView, id);
            if (textViewRefresh == null) {
                break missingId;
            }

            id = R.id.textViewReset;
            TextView textViewReset = ViewBindings.findChildViewById(rootView, id);
            if (textViewReset == null) {
                break missingId;
            }

            id = R.id.textViewSave;
            TextView textViewSave = ViewBindings.findChildViewById(rootView, id);
            if (textViewSave == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeed. The root cast still throws if the view
            // given to bind is not a ConstraintLayout.
            return new LogsBinding(
                (ConstraintLayout) rootView,
                constraintHeader,
                imageViewBack,
                progressLoading,
                recyclerLogs,
                textViewExport,
                textViewRefresh,
                textViewReset,
                textViewSave
            );
        }
        // getResourceName turns the numeric id into its package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
