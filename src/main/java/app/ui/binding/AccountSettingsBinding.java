/*
 * Binds the views of an account settings screen to typed fields so callers can reach them without
 * repeating lookups. bind takes a root view that is already inflated and looks up twenty-one child
 * views by resource id in a fixed order. It checks each result for null and passes them all to the
 * private constructor. The fields are final and set once, so each instance stays tied to the
 * single view tree it was bound from.
 */
package app.ui.binding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.common.ui.views.HeaderView;
import com.soldenix.common.ui.views.RowView;
import com.soldenix.style.ItsMeButton;
import com.soldenix.style.ItsMeEditText;
import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

/**
 * Implements ViewBinding so that code written against any binding can call getRoot. It holds one
 * final reference per bound child.
 */
public final class AccountSettingsBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns the view that was passed to bind,
     * typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ItsMeButton btnAction;

    @NonNull
    public final ItsMeButton btnLogout;

    @NonNull
    public final ConstraintLayout cnsRequiredPolicies;

    @NonNull
    public final ConstraintLayout constraintDisplayName;

    @NonNull
    public final ItsMeEditText editValue;

    @NonNull
    public final HeaderView headerDisplayName;

    @NonNull
    public final HeaderView headerInfo;

    @NonNull
    public final HeaderView headerRequiredPolicies;

    @NonNull
    public final HeaderView headerSecurity;

    @NonNull
    public final HeaderView headerStatus;

    @NonNull
    public final HeaderView headerSupport;

    /**
     * A platform ImageView rather than one of the styled view types around it, so only ImageView
     * methods are available without a cast.
     */
    @NonNull
    public final ImageView imageSolratoWarning;

    /**
     * The field name matches the id R.id.linearPolices, so renaming one without the other breaks
     * the lookup in bind.
     */
    @NonNull
    public final LinearLayout linearPolices;

    @NonNull
    public final RowView rowSolrato;

    @NonNull
    public final RowView rowSendFeedback;

    @NonNull
    public final HorizontalScrollView scrollViewPolicies;

    @NonNull
    public final ItsMeTextView textEmail;

    @NonNull
    public final ItsMeTextView textName;

    @NonNull
    public final ItsMeTextView textServer;

    @NonNull
    public final ItsMeTextView textStatus;

    /**
     * Bound through R.id.tv_required_policies_description, so the field name and the resource name
     * differ, and a search of the layout for the field name will not find the view.
     */
    @NonNull
    public final ItsMeTextView tvRequiredPoliciesDescription;

    /**
     * Private, so bind is the only way to build an instance. Six HeaderView and five ItsMeTextView
     * parameters share a type, so a swapped argument in bind would still compile but bind the
     * wrong view.
     */
    private AccountSettingsBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ItsMeButton btnAction,
        @NonNull ItsMeButton btnLogout,
        @NonNull ConstraintLayout cnsRequiredPolicies,
        @NonNull ConstraintLayout constraintDisplayName,
        @NonNull ItsMeEditText editValue,
        @NonNull HeaderView headerDisplayName,
        @NonNull HeaderView headerInfo,
        @NonNull HeaderView headerRequiredPolicies,
        @NonNull HeaderView headerSecurity,
        @NonNull HeaderView headerStatus,
        @NonNull HeaderView headerSupport,
        @NonNull ImageView imageSolratoWarning,
        @NonNull LinearLayout linearPolices,
        @NonNull RowView rowSolrato,
        @NonNull RowView rowSendFeedback,
        @NonNull HorizontalScrollView scrollViewPolicies,
        @NonNull ItsMeTextView textEmail,
        @NonNull ItsMeTextView textName,
        @NonNull ItsMeTextView textServer,
        @NonNull ItsMeTextView textStatus,
        @NonNull ItsMeTextView tvRequiredPoliciesDescription
    ) {
        // No null checks are needed here because bind has already rejected every missing view
        // before calling this constructor.
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.btnLogout = btnLogout;
        this.cnsRequiredPolicies = cnsRequiredPolicies;
        this.constraintDisplayName = constraintDisplayName;
        this.editValue = editValue;
        this.headerDisplayName = headerDisplayName;
        this.headerInfo = headerInfo;
        this.headerRequiredPolicies = headerRequiredPolicies;
        this.headerSecurity = headerSecurity;
        this.headerStatus = headerStatus;
        this.headerSupport = headerSupport;
        this.imageSolratoWarning = imageSolratoWarning;
        this.linearPolices = linearPolices;
        this.rowSolrato = rowSolrato;
        this.rowSendFeedback = rowSendFeedback;
        this.scrollViewPolicies = scrollViewPolicies;
        this.textEmail = textEmail;
        this.textName = textName;
        this.textServer = textServer;
        this.textStatus = textStatus;
        this.tvRequiredPoliciesDescription = tvRequiredPoliciesDescription;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Returns a binding or throws a NullPointerException naming the first id it could not find.
     * Each local has a concrete view type while findChildViewById is generic, so a view that has
     * the right id but a different class fails with ClassCastException at the assignment instead
     * of producing null.
     */
    @NonNull
    public static AccountSettingsBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after any break it still holds the id of the
        // lookup that failed, which the error path turns into a readable name.
        int id;
        // A break from this block skips the return and falls to the throw below. The block ends in
        // a return, so the throw is reached only through a break.
        missingId:
        {
            // Lookups run in field order, and only the first absent view is reported. For example,
            // if btnAction and textEmail are both missing, the message names btnAction.
            id = R.id.btnAction;
            // findChildViewById searches the descendants of rootView and returns null when none
            // carries the id. The check below turns that null into the error.
            ItsMeButton btnAction = ViewBindings.findChildViewById(rootView, id);
            if (btnAction == null) {
                break missingId;
            }

            id = R.id.btnLogout;
            ItsMeButton btnLogout = ViewBindings.findChildViewById(rootView, id);
            if (btnLogout == null) {
                break missingId;
            }

            id = R.id.cnsRequiredPolicies;
            ConstraintLayout cnsRequiredPolicies = ViewBindings.findChildViewById(rootView, id);
            if (cnsRequiredPolicies == null) {
                break missingId;
            }

            id = R.id.constraintDisplayName;
            ConstraintLayout constraintDisplayName = ViewBindings.findChildViewById(rootView, id);
            if (constraintDisplayName == null) {
                break missingId;
            }

            id = R.id.editValue;
            ItsMeEditText editValue = ViewBindings.findChildViewById(rootView, id);
            if (editValue == null) {
                break missingId;
            }

            id = R.id.headerDisplayName;
            HeaderView headerDisplayName = ViewBindings.findChildViewById(rootView, id);
            if (headerDisplayName == null) {
                break missingId;
            }

            id = R.id.headerInfo;
            HeaderView headerInfo = ViewBindings.findChildViewById(rootView, id);
            if (headerInfo == null) {
                break missingId;
            }

            id = R.id.headerRequiredPolicies;
            HeaderView headerRequiredPolicies = ViewBindings.findChildViewById(rootView, id);
            if (headerRequiredPolicies == null) {
                break missingId;
            }

            id = R.id.headerSecurity;
            HeaderView headerSecurity = ViewBindings.findChildViewById(rootView, id);
            if (headerSecurity == null) {
                break missingId;
            }

            id = R.id.headerStatus;
            HeaderView headerStatus = ViewBindings.findChildViewById(rootView, id);
            if (headerStatus == null) {
                break missingId;
            }

            id = R.id.headerSupport;
            HeaderView headerSupport = ViewBindings.findChildViewById(rootView, id);
            if (headerSupport == null) {
                break missingId;
            }

            id = R.id.imageSolratoWarning;
            ImageView imageSolratoWarning = ViewBindings.findChildViewById(rootView, id);
            if (imageSolratoWarning == null) {
                break missingId;
            }

            id = R.id.linearPolices;
            LinearLayout linearPolices = ViewBindings.findChildViewById(rootView, id);
            if (linearPolices == null) {
                break missingId;
            }

            id = R.id.rowSolrato;
            RowView rowSolrato = ViewBindings.findChildViewById(rootView, id);
            if (rowSolrato == null) {
                break missingId;
            }

            id = R.id.rowSendFeedback;
            RowView rowSendFeedback = ViewBindings.findChildViewById(rootView, id);
            if (rowSendFeedback == null) {
                break missingId;
            }

            id = R.id.scrollViewPolicies;
            HorizontalScrollView scrollViewPolicies = ViewBindings.findChildViewById(rootView, id);
            if (scrollViewPolicies == null) {
                break missingId;
            }

            id = R.id.textEmail;
            ItsMeTextView textEmail = ViewBindings.findChildViewById(rootView, id);
            if (textEmail == null) {
                break missingId;
            }

            id = R.id.textName;
            ItsMeTextView textName = ViewBindings.findChildViewById(rootView, id);
            if (textName == null) {
                break missingId;
            }

            id = R.id.textServer;
            ItsMeTextView textServer = ViewBindings.findChildViewById(rootView, id);
            if (textServer == null) {
                break missingId;
            }

            id = R.id.textStatus;
            ItsMeTextView textStatus = ViewBindings.findChildViewById(rootView, id);
            if (textStatus == null) {
                break missingId;
            }

            id = R.id.tv_required_policies_description;
            ItsMeTextView tvRequiredPoliciesDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvRequiredPoliciesDescription == null) {
                break missingId;
            }

            // Reached only when all twenty-one lookups succeeded. The cast still throws
            // ClassCastException if the root passed in is not a ConstraintLayout, even though
            // every child was found.
            return new AccountSettingsBinding(
                (ConstraintLayout) rootView,
                btnAction,
                btnLogout,
                cnsRequiredPolicies,
                constraintDisplayName,
                editValue,
                headerDisplayName,
                headerInfo,
                headerRequiredPolicies,
                headerSecurity,
                headerStatus,
                headerSupport,
                imageSolratoWarning,
                linearPolices,
                rowSolrato,
                rowSendFeedback,
                scrollViewPolicies,
                textEmail,
                textName,
                textServer,
                textStatus,
                tvRequiredPoliciesDescription
            );
        }
        // getResourceName maps the numeric id back to its package:type/entry name. For example, a
        // failed btnLogout lookup produces a message ending in id/btnLogout.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, rather than returning null, means no caller can receive a binding with an
        // empty field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
