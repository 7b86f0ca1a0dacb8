/*
 * Shows or hides a centered header row from an expandable header item. A title with text shows
 * both side lines and the label. A blank title hides all three views, so the row shows nothing.
 */
package app.banner

import android.view.View
import app.ui.binding.CenteredHeaderItemBinding
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem

class ExpandableHeaderViewHolder2(
    private val binding: CenteredHeaderItemBinding
) : ExpandableViewHolder(binding) {

    fun bind(expandableItem: ExpandableItem<ExpandableHeader>) {
        val item = expandableItem.item

        // isBlank also counts whitespace-only titles as empty, so a title of "  " hides the row
        // like an empty one.
        if (item.title.isBlank()) {
            binding.lineLeft.visibility = View.GONE
            binding.lineRight.visibility = View.GONE
            binding.headerText.visibility = View.GONE
        } else {
            // This branch resets visibility, so views hidden by an earlier blank bind are shown
            // again.
            binding.lineLeft.visibility = View.VISIBLE
            binding.lineRight.visibility = View.VISIBLE
            binding.headerText.visibility = View.VISIBLE
            binding.headerText.text = item.title
        }
    }
}
