package app.ui.listeners

import com.soldenix.common.model.DynamicMenu

/**
 * Hands back the menu item itself rather than its position.
 */
fun interface OptionClickListener {
    fun onOptionClick(item: DynamicMenu)
}
