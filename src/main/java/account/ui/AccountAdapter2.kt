/*
 * Shows accounts as tappable rows in a RecyclerView and turns a tap into a callback with the
 * tapped account. ListAdapter compares each newly submitted list with the old one through
 * itemCallback, matching rows by pairingUId and redrawing a row when its account is no longer
 * equal. onCreateViewHolder gives each holder a lambda that maps a position to an account only at
 * click time. The holder's init sets fixed colours and the click listener once, and bind sets the
 * text, icon and status styling for each account. When switchAccountStyle is true, the active
 * account whose pairing uid matches CurrentPairingUidProvider is highlighted and marked with a
 * check.
 */
package account.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.account.pairing.CurrentPairingUidProvider
import app.pairing.model.SessionStatus
import app.ui.binding.AccountSelectItemBinding
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.isDemoModeEnabled
import secureauth.android.token.R

internal class AccountAdapter2(
    private val switchAccountStyle: Boolean,
    private val onAccountClicked: (ItsMeAccount) -> Unit
) : ListAdapter<ItsMeAccount, AccountAdapter2.AccountViewHolder>(itemCallback()) {

    /**
     * Gets the account for this row from the adapter's current list and styles the recycled holder
     * for it.
     */
    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = AccountSelectItemBinding.inflate(layoutInflater, parent, false)
        // The position is turned into an account from currentList when the click happens, so a
        // list submitted after this holder was created still yields the account now shown in that
        // row.
        return AccountViewHolder(binding) { onAccountClicked.invoke(currentList[it]) }
    }

    /**
     * Declared inner because bind reads the adapter's switchAccountStyle.
     */
    inner class AccountViewHolder(
        private val binding: AccountSelectItemBinding,
        onAccountClicked: (Int) -> Unit
    ) :
        RecyclerView.ViewHolder(binding.root) {

        private val context = itemView.context

        /**
         * Runs once per holder, not on every bind, and sets default styling that bind later
         * overrides for ACTIVE and INVALIDATED accounts.
         */
        init {
            with(binding) {
                textTitle.setTextColor(ContextCompat.getColor(context, R.color.color_primary_text))
                textRightAccessory.isVisible = false

                root.setBackgroundColor(ContextCompat.getColor(context, R.color.color_primary))
                root.setOnClickListener {
                    // bindingAdapterPosition is NO_POSITION (-1) while a row is being removed or
                    // rebound, so such clicks are ignored.
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) onAccountClicked.invoke(position)
                }
            }
        }

        fun bind(item: ItsMeAccount) {

            with(binding) {
                textTitle.text = item.getName()
                textSecondary.text = item.email

                // Demo mode is checked first, so it wins over the license check. The license name
                // is lowercased before comparing, so "Acceptto_Dev" also matches "acceptto_dev".
                val accountIcon = when {
                    isDemoModeEnabled() -> R.drawable.ic_account_jpmc
                    item.license.licenseName.lowercase() == "acceptto_dev" -> R.drawable.ic_account_bug
                    else -> R.drawable.ic_account_server
                }

                imageIcon.setImageResource(accountIcon)

                when (item.status) {
                    SessionStatus.ACTIVE -> {
                        // The accent colour is used only in switch style and only for the account
                        // whose pairing uid equals the current one. Every other active account
                        // gets the unselected title colour.
                        val textColor = ContextCompat.getColor(
                            context,
                            if (switchAccountStyle && item.pairingUId == CurrentPairingUidProvider.getPairingUid())
                                R.color.color_primary_accent
                            else R.color.dialog_selector_unselected_item_title_color
                        )

                        textTitle.setTextColor(textColor)
                        // The icon is tinted with the same colour as the title, so it follows the
                        // highlight.
                        imageIcon.drawable.setTint(textColor)

                        val showAccountSelection =
                            switchAccountStyle && item.pairingUId == CurrentPairingUidProvider.getPairingUid()
                        imageLeftAccessory.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_check_circle
                            )
                        )
                        // The check drawable is set on every bind but shown only for the current
                        // account in switch style.
                        imageLeftAccessory.isVisible = showAccountSelection
                    }

                    // Invalidated accounts are drawn in the secondary text colour and never show
                    // the check.
                    SessionStatus.INVALIDATED -> {
                        val textColor = ContextCompat.getColor(context, R.color.color_secondary_text)

                        textTitle.setTextColor(textColor)
                        imageIcon.drawable.setTint(textColor)
                        imageLeftAccessory.isVisible = false
                    }

                    else -> {
                        /* No-op */
                    }
                }
            }
        }
    }
}

/**
 * Rows count as the same item when their pairingUId matches, so an account whose other fields
 * change is redrawn in place. They count as unchanged only when the two accounts are equal.
 */
private fun itemCallback() = object : DiffUtil.ItemCallback<ItsMeAccount>() {
    override fun areItemsTheSame(oldItem: ItsMeAccount, newItem: ItsMeAccount) = oldItem.pairingUId == newItem.pairingUId

    override fun areContentsTheSame(oldItem: ItsMeAccount, newItem: ItsMeAccount) = oldItem == newItem
}
