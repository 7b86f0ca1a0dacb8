/*
 * Declares callbacks for clicking, deleting, adding, editing and switching accounts by list
 * position.
 */
package app.ui.listeners

interface AccountActionListener {
    fun onAccountClick(position: Int)
    fun onAccountDelete(position: Int)
    fun onAddAccount()
    fun onAccountEdit(position: Int)
    fun onAccountSwitch(position: Int)
}
