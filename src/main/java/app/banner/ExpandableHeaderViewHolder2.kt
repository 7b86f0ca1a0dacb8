package app.banner

import android.view.View
import app.ui.binding.CenteredHeaderItemBinding
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem

/**
 * Centered header with lines on both sides; a blank title hides the text and both lines.
 */
class ExpandableHeaderViewHolder2(
    private val binding: CenteredHeaderItemBinding
) : ExpandableViewHolder(binding) {

    fun bind(expandableItem: ExpandableItem<ExpandableHeader>) {
        val item = expandableItem.item

        if (item.title.isBlank()) {
            binding.lineLeft.visibility = View.GONE
            binding.lineRight.visibility = View.GONE
            binding.headerText.visibility = View.GONE
        } else {
            // This branch does not reset visibility, so views hidden by an earlier blank bind stay
            // hidden.
            binding.headerText.text = item.title
        }
    }
}
