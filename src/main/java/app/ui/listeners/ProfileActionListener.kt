package app.ui.listeners

/**
 * Actions offered by the profile card and the transaction list of the dashboard.
 */
interface ProfileActionListener {
    fun addPrimaryEmail()
    fun addAdditionalEmail()
    fun addPhoneNumber()
    fun addSecurityQuestion()
    fun openAuthProfile()
    fun openDevices()
    fun openWorkstations()
    /**
     * Receives a position, not the pending item itself.
     */
    fun onPendingClicked(position: Int)
    fun onCollapseToggled()
}
