package trigger

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType

/**
 * Opens the closest reader in range when asked, and tells the screen whether a reader is in range.
 */
class OpeningTriggerCallback(private val onEnabledChanged: (Boolean) -> Unit) : OpeningTrigger() {
    /**
     * Re-reports isEnabled on every change of readers, even when the value stays the same.
     */
    override fun onReadersChanged() {
        onEnabledChanged(isEnabled)
    }

    /**
     * Passes on openClosestReader's result, always with the APPLICATION_SPECIFIC opening type.
     */
    fun shouldOpen(): Boolean = openClosestReader(OpeningType.APPLICATION_SPECIFIC)
}
