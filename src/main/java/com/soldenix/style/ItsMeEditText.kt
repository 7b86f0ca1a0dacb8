/*
 * Material text field that replaces its typeface once in init, after the superclass has applied
 * its attributes, using the android:textStyle value read straight from the XML attribute set.
 */
package com.soldenix.style

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import secureauth.android.token.R
import com.google.android.material.textfield.TextInputEditText

class ItsMeEditText @JvmOverloads constructor(
    context: Context,
    attrs : AttributeSet?
) :  TextInputEditText(context, attrs) {
    private val androidNamespace = "http://schemas.android.com/apk/res/android"

    init {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // An absent attribute gives 0, so regular; the value is null only when no attribute set is
        // passed, which leaves the inherited typeface.
        val textStyle = attrs?.getAttributeIntValue(androidNamespace, "textStyle", 0)
        // Skipped in the layout editor preview.
        if(textStyle != null && !isInEditMode) {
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
