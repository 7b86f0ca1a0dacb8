/*
 * Wraps the mfa_circle_timer_view layout, whose only required child is the countdown text. inflate
 * builds the layout and calls bind, which fails at once if tv_countdown is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldenix.style.ItsMeTextView;

import secureauth.android.token.R;

public final class CircleTimerBinding implements ViewBinding {
    public final ItsMeTextView countdownText;
    private final ConstraintLayout rootView;

    private CircleTimerBinding(ConstraintLayout constraintLayout, ItsMeTextView itsMeTextView) {
        this.rootView = constraintLayout;
        this.countdownText = itsMeTextView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static CircleTimerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.mfa_circle_timer_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * With a single lookup no id variable is needed: R.id.tv_countdown is used both for the search
     * and for the error message. The root must be a ConstraintLayout or the cast fails.
     */
    public static CircleTimerBinding bind(View view) {
        ItsMeTextView itsMeTextView = (ItsMeTextView) ViewBindings.findChildViewById(view, R.id.tv_countdown);
        if (itsMeTextView != null) {
            return new CircleTimerBinding((ConstraintLayout) view, itsMeTextView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.tv_countdown)));
    }
}
