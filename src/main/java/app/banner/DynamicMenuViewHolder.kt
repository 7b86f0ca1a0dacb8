/*
 * Shows one DynamicMenu entry as a list row. The constructor sets title styling and hides the
 * divider once; bind then stores the item and fills in its title and icon.
 */
package app.banner

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DynamicMenuBinding
import com.soldenix.common.model.DynamicMenu

/**
 * View holder for dynamic menu items
 */
class DynamicMenuViewHolder(
    private val binding: DynamicMenuBinding
) : RecyclerView.ViewHolder(binding.root) {

    init {
        // Show the title as written, without all caps
        binding.title.isAllCaps = false
        // The divider stays hidden for every row because bind never touches it.
        binding.divider.visibility = View.GONE
    }

    /**
     * Only bind sets this, and reading it before the first bind throws because it is lateinit.
     */
    lateinit var item: DynamicMenu
        private set

    fun bind(item: DynamicMenu) {
        this.item = item
        binding.title.text = item.title
        binding.icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, item.iconRes))
    }
}
