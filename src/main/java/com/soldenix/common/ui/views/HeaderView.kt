/*
 * A LinearLayout header that inflates its layout, adds it as a child and takes its text from the
 * first attribute of the HeaderView styleable. A missing or blank value sets the text view to
 * GONE, so it takes no space.
 */
package com.soldenix.common.ui.views

import secureauth.android.token.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.ListItemDefaultHeaderBinding

class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Lazy, but forced during construction by the addView call in init.
     */
    private val bindingLazy =
        lazy { ListItemDefaultHeaderBinding.inflate(LayoutInflater.from(context), this, false) }
    val binding: ListItemDefaultHeaderBinding
        get() = bindingLazy.value

    init {
        addView(binding.root)
        // With no attributes, the text keeps the layout's default.
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(
                it, R.styleable.HeaderView, 0, 0
            )
            val str = styledAttributes.getString(
                0
            )
            if (str.isNullOrBlank()) {
                binding.tvHeader.visibility = View.GONE
            } else {
                binding.tvHeader.text = str
            }

            // The TypedArray has to be recycled once its values are read.
            styledAttributes.recycle()
        }
    }
}
