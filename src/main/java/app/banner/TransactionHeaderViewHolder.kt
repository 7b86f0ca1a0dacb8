/*
 * Sets the localized titles of the pending and recent FIDO transaction headers once, in init, so
 * each holder fills them when it is created and not on every bind.
 */
package app.banner

import app.ui.binding.FidoLoadingBinding
import com.soldenix.common.localization.LocalizedStrings
import secureauth.android.token.R

class TransactionHeaderViewHolder(private val binding: FidoLoadingBinding) :
    LoadingViewHolder(binding) {

    private val context = itemView.context

    init {
        binding.headerFidoPending.binding.headerText.text =
            LocalizedStrings.string(context.getString(R.string.fido_header_pending_fido_transactions))
        binding.headerFidoRecent.binding.headerText.text =
            LocalizedStrings.string(context.getString(R.string.fido_header_recent_fido_transactions))
    }
}
