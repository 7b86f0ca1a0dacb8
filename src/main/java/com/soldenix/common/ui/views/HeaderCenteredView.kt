/*
 * A ConstraintLayout header that inflates its layout, adds it as a child and takes its text from
 * the first attribute of the HeaderCenteredView styleable. A missing or blank value sets the text
 * view to GONE, so it takes no space.
 */
package com.soldenix.common.ui.views

import secureauth.android.token.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.CenteredHeaderItemBinding

class HeaderCenteredView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Lazy, but forced during construction by the addView call in init.
     */
    private val bindingLazy =
        lazy { CenteredHeaderItemBinding.inflate(LayoutInflater.from(context), this, false) }
    val binding: CenteredHeaderItemBinding
        get() = bindingLazy.value

    init {
        addView(binding.root)
        // With no attributes, the text keeps the layout's default.
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(
                it, R.styleable.HeaderCenteredView, 0, 0
            )
            val str = styledAttributes.getString(
                0
            )
            if (str.isNullOrBlank()) {
                binding.headerText.visibility = View.GONE
            } else {
                binding.headerText.text = str
            }

            // The TypedArray has to be recycled once its values are read.
            styledAttributes.recycle()
        }
    }
}
