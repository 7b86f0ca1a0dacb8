/*
 * Holds one account row for settings, with its display name and selection.
 */
package app.zenmelor

import com.bravora.android.sdk.api.account.ItsMeAccount

data class SettingsAccountUiState(
    val account: ItsMeAccount,
    val displayName: String,
    val isSelected: Boolean
)
