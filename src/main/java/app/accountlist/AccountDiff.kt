/*
 * Tells DiffUtil that two account rows are the same entry when their pairingUId matches, and
 * decides whether a matched row needs rebinding.
 */
package app.accountlist

import androidx.recyclerview.widget.DiffUtil
import app.zenmelor.SettingsAccountUiState

val accountDiffCallback = object : DiffUtil.ItemCallback<SettingsAccountUiState>() {
    override fun areItemsTheSame(oldItem: SettingsAccountUiState, newItem: SettingsAccountUiState): Boolean =
            oldItem.account.pairingUId == newItem.account.pairingUId
    // A row is rebound only when displayName, status or isSelected differ; a change to another
    // field alone, such as email, leaves the old row on screen.
    override fun areContentsTheSame(oldItem: SettingsAccountUiState, newItem: SettingsAccountUiState): Boolean =
            oldItem.account.pairingUId == newItem.account.pairingUId
                    && oldItem.displayName == newItem.displayName
                    && oldItem.account.status == newItem.account.status
                    && oldItem.isSelected == newItem.isSelected
}
