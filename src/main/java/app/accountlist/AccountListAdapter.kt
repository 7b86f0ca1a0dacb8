/*
 * Shows one row per SettingsAccountUiState, and ListAdapter diffs the list with
 * accountDiffCallback so that rows are matched by pairingUId. Each view holder keeps the default
 * text colors it was created with, because bind grays views for some states and must restore them
 * when the holder is reused. bind wires the row click to onAccountClicked, picks an icon, and then
 * styles the row by account status. An active, selected row shows an "active" label, an accent
 * tint and its required policies. An active, unselected row shows a switch button, and an
 * invalidated row is grayed with a disabled switch button.
 */
package app.accountlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.account.SdkFacade
import app.account.pairing.RequiredPolicyProvider
import app.zenmelor.SettingsAccountUiState
import app.pairing.model.AccountProvider
import app.pairing.model.SessionStatus
import app.ui.binding.AccountItemBinding
import app.ui.binding.TagItemBinding
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import secureauth.android.token.R

class AccountListAdapter(private val onAccountClicked: (account: ItsMeAccount) -> Unit
                         ) : ListAdapter<SettingsAccountUiState, AccountListAdapter.AccountViewHolder>(accountDiffCallback) {

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = AccountItemBinding.inflate(inflater, parent, false)
        return AccountViewHolder(binding)
    }

    inner class AccountViewHolder(private val binding: AccountItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val context: Context = binding.root.context
        /**
         * Recorded once at creation, before any bind changes these colors; the ACTIVE branch sets
         * them back after an earlier bind of a reused holder grayed them.
         */
        private val defaultButtonTextColors = binding.buttonSwitchAccount.textColors
        private val defaultSecondaryTextColors = binding.textSecondary.textColors
        private val defaultAccessoryTextColors = binding.textRightAccessory.textColors

        /**
         * These labels do not depend on the item, so they are set once per holder rather than on
         * every bind.
         */
        init {
            binding.buttonSwitchAccount.text = LocalizedStrings.string(R.string.settings_list_switch_to_account)
            binding.textPolicies.text = LocalizedStrings.string(R.string.settings_list_switch_required_policies)
        }

        /**
         * Clearing the container first keeps tags from piling up when a holder is rebound; an
         * empty list leaves the container empty.
         */
        private fun renderPolicies(policies: List<String>) {
            val inflater = LayoutInflater.from(context)
            binding.policiesContainer.removeAllViews()
            policies.forEach { token ->
                val itemBinding = TagItemBinding.inflate(inflater, null, false)
                itemBinding.tvTag.text = token
                binding.policiesContainer.addView(itemBinding.root)
            }
        }

        fun bind(uiState: SettingsAccountUiState) {
            // The listener is replaced on every bind so it captures the account currently shown,
            // not the one from an earlier bind of this holder.
            binding.root.setOnClickListener { onAccountClicked(uiState.account) }

            binding.textTitle.text = uiState.displayName
            binding.textSecondary.text = uiState.account.email

            // Update component icon state
            binding.icon.setImageResource(
                    when {
                        // The first match wins, so demo mode overrides everything. The license
                        // check ignores case, so a licenseName of "Acceptto_Dev" also gets the bug
                        // icon. Any account that is not SECUREAUTH falls through to the server
                        // icon.
                        isDemoModeEnabled() -> R.drawable.ic_account_jpmc
                        uiState.account.license.licenseName.lowercase() == "acceptto_dev" -> R.drawable.ic_account_bug
                        uiState.account.accountType == AccountProvider.SECUREAUTH -> R.drawable.ic_app_logo_short
                        else -> R.drawable.ic_account_server
                    }
            )

            // Update component on account status
            when (uiState.account.status) {
                SessionStatus.ACTIVE -> {
                    // On an active row the switch button makes this account the active one.
                    binding.buttonSwitchAccount.setOnClickListener { SdkFacade.switchAccount(uiState.account.pairingUId) }
                    binding.buttonSwitchAccount.isEnabled = true
                    binding.buttonSwitchAccount.setTextColor(defaultButtonTextColors)
                    binding.textSecondary.setTextColor(defaultSecondaryTextColors)
                    binding.textRightAccessory.setTextColor(defaultAccessoryTextColors)
                    // Only the selected active account is drawn as current; every other active
                    // account offers the switch button instead.
                    if (uiState.isSelected) {
                        binding.textRightAccessory.text = LocalizedStrings.string(R.string.settings_list_account_active)
                        binding.textRightAccessory.visibility = View.VISIBLE
                        binding.buttonSwitchAccount.visibility = View.GONE
                        binding.icon.drawable.setTint(ContextCompat.getColor(context, R.color.color_primary_accent))

                        // The policies section is hidden when the list is empty, but
                        // renderPolicies still runs so that tags left from a previous bind are
                        // removed.
                        val policies = RequiredPolicyProvider.listPolicies(uiState.account)
                        binding.policiesLayout.isVisible = policies.isNotEmpty()
                        renderPolicies(policies)

                        binding.textTitle.setTextColor(ContextCompat.getColor(context, R.color.color_primary_text))
                    } else {
                        // An unselected active row grays only the icon and title; the secondary
                        // text keeps the default color restored above.
                        val grayColor = ContextCompat.getColor(context, R.color.color_gray)

                        binding.icon.drawable.setTint(grayColor)
                        binding.textTitle.setTextColor(grayColor)
                        binding.textRightAccessory.visibility = View.GONE
                        binding.buttonSwitchAccount.visibility = View.VISIBLE
                        binding.policiesLayout.visibility = View.GONE
                    }
                }

                SessionStatus.INVALIDATED -> {
                    val grayColor = ContextCompat.getColor(context, R.color.color_gray)
                    binding.textTitle.setTextColor(grayColor)
                    binding.textSecondary.setTextColor(grayColor)
                    binding.icon.drawable.setTint(grayColor)

                    binding.buttonSwitchAccount.apply {
                        setOnClickListener(null)
                        setTextColor(grayColor)
                        // An unselected invalidated row still shows the switch button, grayed and
                        // disabled with no listener, while a selected one hides it and shows the
                        // "inactive" label.
                        visibility = if (uiState.isSelected == false) View.VISIBLE else View.GONE
                        isEnabled = false
                    }

                    binding.textRightAccessory.apply {
                        text = LocalizedStrings.string(R.string.account_inactive)
                        setTextColor(grayColor)
                        visibility = if (uiState.isSelected == false) View.GONE else View.VISIBLE
                    }

                    binding.policiesLayout.visibility = View.GONE
                }

                else -> {
                }
            }
        }
    }
}
