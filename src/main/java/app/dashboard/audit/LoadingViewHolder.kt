package app.dashboard.audit

import app.ui.binding.DashboardLoadingBinding
import app.ui.viewholder.CollapsibleViewHolder
import com.soldenix.basic.dashboard.model.BasicDashboardItem

/**
 * The placeholder row shown while the dashboard loads; its layout holds nothing to fill in.
 */
class LoadingViewHolder(binding: DashboardLoadingBinding) :
    CollapsibleViewHolder<BasicDashboardItem.Loading>(binding.root) {

    fun bind(item: BasicDashboardItem.Loading) {
        // Set on every bind, so a reused holder drops the expanded state of its earlier item.
        setExpanded(item.isExpanded)
    }
}
