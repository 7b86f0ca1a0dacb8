/*
 * Binds a layout whose ConstraintLayout root holds a single text view found under tv_countdown.
 * inflate builds the tree and passes it to bind. bind exposes the root both through getRoot() and
 * as content, and throws naming tv_countdown if that view is absent.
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

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class CountdownTimerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same object as the root; bind assigns it from the root view without a lookup.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ItsMeTextView countdownText;

    private CountdownTimerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout content, @NonNull ItsMeTextView countdownText) {
        this.rootView = rootView;
        this.content = content;
        this.countdownText = countdownText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CountdownTimerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind receives this layout's root; attaching to a non-null
        // parent is done by hand below.
        View root = inflater.inflate(R.layout.fido_circle_timer_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountdownTimerBinding bind(@NonNull View rootView) {
        // Each break leaves id set to the resource id of the missing view.
        int id;
        missingId: {
            // The cast comes before the lookup, so a wrong root type throws ClassCastException
            // even when tv_countdown exists.
            ConstraintLayout content = (ConstraintLayout) rootView;

            id = R.id.tv_countdown;
            ItsMeTextView countdownText = ViewBindings.findChildViewById(rootView, id);
            if (countdownText == null) {
                break missingId;
            }

            return new CountdownTimerBinding((ConstraintLayout) rootView, content, countdownText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
