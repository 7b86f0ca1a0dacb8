/*
 * A menu row that inflates its binding and fills the title, description, right accessory text and
 * two icon slots from styled attributes. The title and accessory text can also be set later
 * through properties that write straight into the binding. Parts left empty by the attributes are
 * hidden with GONE, so the layout closes up around them.
 */
package com.soldenix.common.ui.views

import secureauth.android.token.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.DynamicMenuBinding

class RowView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    val binding: DynamicMenuBinding by lazy {
        DynamicMenuBinding.inflate(LayoutInflater.from(context), this, false)
    }

    /**
     * Read only in init. Every later titleText assignment reuses the value read there.
     */
    private var allCaps: Boolean = false

    var titleText: String? = null
        set(value) {
            field = value

            binding.titleText.apply {
                text = value
                isAllCaps = allCaps
            }
        }

    /**
     * Null or blank text hides the accessory. For example, "  " gives GONE, and "On" makes it
     * visible.
     */
    var rightAccessoryText: String? = null
        set(value) {
            field = value

            binding.rightAccessoryText.apply {
                text = value
                visibility = if (field.isNullOrBlank()) GONE else VISIBLE
            }
        }

    init {
        addView(binding.root)
        // Without attrs the row keeps the layout's own defaults and nothing is hidden.
        attrs?.let {
            val styled =
                context.obtainStyledAttributes(it, R.styleable.RowView, 0, 0)
            val description =
                styled.getString(5)

            val iconBackground =
                    styled.getDrawable(1)
            val icon =
                styled.getDrawable(0)

            // This must be set before titleText so that the title setter applies it.
            allCaps = styled.getBoolean(4, false)
            titleText = styled.getString(3)
            rightAccessoryText = styled.getString(2)

            binding.apply {
                descriptionText.apply {
                    text = description
                    visibility = if (description.isNullOrBlank()) GONE else VISIBLE
                }
                // A missing drawable hides its ImageView rather than leaving an empty slot.
                if (icon == null) {
                    this.icon.visibility = GONE
                } else {
                    this.icon.setImageDrawable(icon)
                }
                if (iconBackground == null) {
                    this.iconBackground.visibility = GONE
                } else {
                    this.iconBackground.background = iconBackground
                }
            }
            styled.recycle()
        }
    }
}
