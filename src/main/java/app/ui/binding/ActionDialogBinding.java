/*
 * Gives typed access to the button, icon, title and message of a dialog layout whose root is a
 * ConstraintLayout. Only bind is offered, so the caller inflates the layout itself and passes in
 * the root. bind looks up each of the four children in turn and throws on the first absent one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import secureauth.android.token.R;

public final class ActionDialogBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final MaterialButton buttonAction;
    public final AppCompatImageView imageViewIcon;
    public final TextView textViewMessage;
    /**
     * The title is an AppCompatTextView while the message is a plain TextView, so the casts in
     * bind must keep these exact types.
     */
    public final AppCompatTextView textViewTitle;

    private ActionDialogBinding(ConstraintLayout constraintLayout, MaterialButton materialButton, AppCompatImageView appCompatImageView, TextView textView, AppCompatTextView appCompatTextView) {
        this.rootView = constraintLayout;
        this.buttonAction = materialButton;
        this.imageViewIcon = appCompatImageView;
        this.textViewMessage = textView;
        this.textViewTitle = appCompatTextView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * id is updated before each lookup so the final throw names the missing view. When several
     * views are absent, the order of the checks decides which one is reported: the first in this
     * sequence.
     */
    public static ActionDialogBinding bind(View view) {
        int id = R.id.buttonAction;
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
        if (materialButton != null) {
            id = R.id.imageViewIcon;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (appCompatImageView != null) {
                id = R.id.textViewMessage;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.textViewTitle;
                    AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                    if (appCompatTextView != null) {
                        // The root is cast only after all four children were found, so a wrong
                        // root type shows up as ClassCastException here.
                        return new ActionDialogBinding((ConstraintLayout) view, materialButton, appCompatImageView, textView, appCompatTextView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
