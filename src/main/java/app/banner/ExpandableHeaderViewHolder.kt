/*
 * Shows a centered section header whose triangle toggle collapses or expands the transactions
 * list. The collapsed flag is kept in AppPrefs rather than in the holder. bind reads that flag to
 * pick the icon. toggleCollapse flips the flag, redraws the icon from the stored value and then
 * notifies the callback.
 */
package app.banner

import prefs.AppPrefs
import app.ui.binding.CenteredHeaderItemBinding
import app.ui.listeners.ProfileActionListener
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableHeader
import com.soldenix.common.model.ExpandableItem
import secureauth.android.token.R

class ExpandableHeaderViewHolder(
    private val binding: CenteredHeaderItemBinding,
    private val collapseToggleEnabled: Boolean,
    private val callback: ProfileActionListener? = null
) : ExpandableViewHolder(binding) {

    /**
     * Sets the icon and its accessibility description together, so the screen-reader text always
     * matches the triangle: right means collapsed and down means expanded.
     */
    private fun updateToggleIcon(isCollapsed: Boolean) {
        if (isCollapsed) {
            binding.viewToggle.setImageResource(R.drawable.ic_triangle_right)
            // Accessibility: announce collapsed state
            binding.viewToggle.contentDescription = LocalizedStrings.string(R.string.dashboard_transactions_header_toggle_collapsed)
        } else {
            binding.viewToggle.setImageResource(R.drawable.ic_triangle_down)
            // Accessibility: announce expanded state
            binding.viewToggle.contentDescription = LocalizedStrings.string(R.string.dashboard_transactions_header_toggle_expanded)
        }
    }

    fun bind(item: ExpandableItem<ExpandableHeader>) {
        // Show the collapse/expand toggle only when it may be used
        binding.viewToggle.visibility = if (collapseToggleEnabled) android.view.View.VISIBLE else android.view.View.GONE
        binding.headerText.text = item.item.title
        binding.viewToggle.setOnClickListener { toggleCollapse() }
        updateToggleIcon(AppPrefs.isTransactionsCollapsed)
    }

    private fun toggleCollapse() {
        // With no callback the click does nothing, and the stored preference and icon are left
        // unchanged.
        val cb = callback ?: return
        AppPrefs.setTransactionsCollapsed(!AppPrefs.isTransactionsCollapsed)
        // Reads the value again after writing it, so the icon follows whatever AppPrefs now holds.
        val isNowCollapsed = AppPrefs.isTransactionsCollapsed
        updateToggleIcon(isNowCollapsed)
        cb.onCollapseToggled()
    }
}
