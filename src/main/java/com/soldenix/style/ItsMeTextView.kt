/*
 * Text view that sets an Open Sans typeface from the XML android:textStyle attribute when
 * constructed, outside the layout editor preview.
 */
package com.soldenix.style

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import secureauth.android.token.R
import androidx.appcompat.widget.AppCompatTextView

class ItsMeTextView @JvmOverloads constructor(
    context: Context,
    attrs : AttributeSet?
) : AppCompatTextView(context, attrs) {
    /**
     * Namespace URI for reading android: attributes from the raw AttributeSet.
     */
    private val androidNamespace = "http://schemas.android.com/apk/res/android"

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        val textStyle = attrs?.getAttributeIntValue(androidNamespace, "textStyle", 0)
        if(textStyle != null && !isInEditMode) {
            setTypeface(loadTypeface(context, textStyle), 0)
        }
    }

    private fun loadTypeface(context: Context, textStyle: Int): Typeface? {
        // Example: bold (1) maps to semi-bold, while italic (2) and bold|italic (3) fall to
        // regular, so italic is not rendered and bold|italic shows as plain regular.
        val resourceId = when (textStyle) {
            Typeface.BOLD -> R.font.opensans_semi_bold
            Typeface.NORMAL -> R.font.opensans_regular
            else -> R.font.opensans_regular
        }
        return ResourcesCompat.getFont(context, resourceId)
    }
}
