/*
 * Moves the button's left compound drawable so that the icon and the text sit together as one
 * centred group. After each layout that changed the button's bounds, it measures the drawn text
 * with the button's paint and sets the icon's left edge one drawable-padding gap before where the
 * centred text starts.
 */
package secureauth.android.token.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button class, which centers the drawable icon and text
 */
public class CenterDrawButton extends AppCompatButton {
    /**
     * Both rectangles are reused on every layout pass, so no new rectangles are allocated.
     */
    private Rect textBounds = new Rect();
    private Rect iconBounds = new Rect();

    public CenterDrawButton(final Context context) {
        super(context);
    }

    public CenterDrawButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterDrawButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // When the bounds are unchanged, the icon keeps the position set by an earlier pass.
        if (!changed) {
            return;
        }
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
        } else {
            textBounds.setEmpty();
        }
        // This is the content width between the paddings. Example: width 300 and paddings 20+20
        // give 260; with text 100 wide, drawable padding 8 and icon 24, shift = (260-100)/2 - 8 -
        // 24 = 48.
        int textWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        Drawable[] drawables = getCompoundDrawables();
        // Index 0 of the compound drawables is the left one; a button with no left icon is left as
        // it is.
        if (drawables[0] != null) {
            drawables[0].copyBounds(iconBounds);
            int shift = (textWidth - textBounds.width()) / 2 - getCompoundDrawablePadding() - iconBounds.width();
            iconBounds.offsetTo(shift, iconBounds.top);
            drawables[0].setBounds(iconBounds);
        }
    }
}
