/*
 * Bottom sheet that lists paired accounts in one of two modes: switching the default account, or
 * choosing the account for a web login. create sets the mode, an optional account-type filter and
 * an optional callback on a new instance before it is shown. onViewCreated sets the titles,
 * attaches the adapter and loads the accounts once the view has started. Tapping an active account
 * either hands it to the callback or switches the SDK account, and then the sheet closes. If the
 * sheet pauses with no account chosen, the callback receives null.
 */
package account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.account.SdkFacade
import app.account.pairing.AccountListProvider
import app.pairing.model.AccountProvider
import app.pairing.model.SessionStatus
import app.ui.binding.AccountsBottomSheetBinding
import app.ui.sheet.ThemedBottomSheetFragment
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.DialogFactory

internal class AccountBottomSheetDialogFragment : ThemedBottomSheetFragment() {

    private var _binding: AccountsBottomSheetBinding? = null
    /**
     * Set just before the callback receives a chosen account, so onPause does not then also report
     * null.
     */
    private var accountSelected = false
    private var onAccountSelected: ((ItsMeAccount?) -> Unit)? = null
    private var switchAccount = true
    private var accountType: AccountProvider? = null
    /**
     * Lazy, so the adapter is built on first use in onViewCreated, after create has set
     * switchAccount.
     */
    private val adapter by lazy {
        AccountAdapter2(switchAccount) { account ->
            when (account.status) {
                SessionStatus.ACTIVE -> {
                    // With a callback, the selection is recorded and the account is passed on.
                    // Without one, the SDK switches to this account's pairing uid.
                    onAccountSelected?.let {
                        accountSelected = true
                        it.invoke(account)
                    } ?: SdkFacade.switchAccount(account.pairingUId)
                    dismissSheet()
                }

                SessionStatus.INVALIDATED -> {
                    DialogFactory.createAccountInactiveDialog(requireContext()).show()
                    dismissSheet()
                }

                else -> {
                    /* No-op */
                }
            }

        }
    }
    /**
     * Throws IllegalStateException if it is read before onCreateView has set _binding.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AccountsBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * A pause counts as a cancel unless an account was already chosen. For example, sending the
     * app to the background sends null to the callback and closes the sheet.
     */
    override fun onPause() {
        super.onPause()
        if (!accountSelected) {
            onAccountSelected?.invoke(null)
            dismissSheet()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            if (switchAccount) {
                tvTitle.text = "Switch account"
                tvSubtitle.text = "Quick switch to an account and set it as your default"
            } else {
                tvTitle.text = "Select account"
                tvSubtitle.text = "You are paired to multiple accounts, please choose the account that corresponds to this web login"
            }

            rvAccounts.adapter = adapter
            
            // Tied to the view lifecycle, so loading waits until the view reaches STARTED.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                var items = AccountListProvider.loadAccounts(true)
                // A null accountType means no filter, so every loaded account is listed.
                if (accountType != null) {
                    items = items.filter { it.accountType == accountType }
                }
                adapter.submitList(items)
            }
        }
    }

    companion object {
        private val TAG = AccountBottomSheetDialogFragment::class.java.name
        /**
         * Uses switch mode with no filter and no callback, so tapping an active account switches
         * the account through SdkFacade.
         */
        fun create(): AccountBottomSheetDialogFragment {
            return create(true)
        }

        /**
         * These fields must be set before the sheet is first displayed, because the titles, the
         * adapter and the list filter read them.
         */
        fun create(
            switchAccount: Boolean,
            accountType: AccountProvider? = null,
            onAccountSelected: ((ItsMeAccount?) -> Unit)? = null
        ): AccountBottomSheetDialogFragment {
            val fragment = AccountBottomSheetDialogFragment()
            fragment.accountType = accountType
            fragment.onAccountSelected = onAccountSelected
            fragment.switchAccount = switchAccount

            return fragment
        }
    }
}
