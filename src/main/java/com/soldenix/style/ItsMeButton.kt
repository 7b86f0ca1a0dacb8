/*
 * Button that picks an Open Sans font from the XML android:textStyle attribute, semi-bold for bold
 * and regular otherwise, and turns off all caps; this runs in init, after the superclass
 * constructor, so it overrides the typeface set there.
 */
package com.soldenix.style

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import secureauth.android.token.R

class ItsMeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatButton(context, attrs) {
    private val androidNamespace = "http://schemas.android.com/apk/res/android"

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        isAllCaps = false

        val textStyle = attrs?.getAttributeIntValue(androidNamespace, "textStyle", 0)
        if(textStyle != null && !isInEditMode) {
            // Passing style 0 applies the chosen font without synthetic bold or skew on top.
            setTypeface(loadTypeface(context, textStyle), 0)
        }
    }

    private fun loadTypeface(context: Context, textStyle: Int): Typeface? {
        val resourceId = when (textStyle) {
            Typeface.BOLD -> R.font.opensans_semi_bold
            Typeface.NORMAL -> R.font.opensans_regular
            else -> R.font.opensans_regular
        }
        return ResourcesCompat.getFont(context, resourceId)
    }
}
