/*
 * Binds a dashboard section header by writing the section's title into a single-line header text
 * view.
 */
package app.dashboard.audit

import app.ui.binding.DashboardSectionBinding
import app.ui.viewholder.CollapsibleViewHolder
import com.soldenix.basic.dashboard.model.BasicDashboardItem

class SectionViewHolder(private val binding: DashboardSectionBinding) :
    CollapsibleViewHolder<BasicDashboardItem.Section>(binding.root) {
    init {
        // Set once at creation, since neither setting depends on the bound section.
        binding.headerText.isSelected = true
        binding.headerText.setSingleLine()
    }

    fun bind(section: BasicDashboardItem.Section) {
        binding.headerText.text = section.title
    }
}
