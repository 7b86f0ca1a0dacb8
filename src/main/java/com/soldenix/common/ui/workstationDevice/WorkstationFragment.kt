package com.soldenix.common.ui.workstationDevice

import app.account.ListResult
import app.account.SdkFacade
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.SessionState
import com.soldenix.common.database.TotpFactory
import com.soldenix.common.databinding.FragmentWorkstationBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.style.ItsMeTextView
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import network.connectivityFlow
import app.account.pairing.AccountNameFormatter
import app.account.pairing.AccountNameFormatter.DisplayNameStyles.DisplayNameStyle
import app.account.pairing.AccountsFlowProvider
import secureauth.android.token.R
import app.totp2.TotpManager

class WorkstationFragment : Fragment() {
    private suspend fun ReloadWorkstationsCoroutine(fragment: WorkstationFragment) {
        fragment.collectSessionChangesOf()
    }

    private suspend fun AccountListObserver(
        view: ItsMeTextView,
        fragment: WorkstationFragment
    ) {
        AccountsFlowProvider.accountsFlow().collect(AccountListCollector(view, fragment))
    }

    private suspend fun FlagObserver(fragment: WorkstationFragment) {
        // collectLatest cancels an unfinished refresh when a newer flag value arrives; a false
        // value does nothing.
        TotpManager.instance.refreshFlow.collectLatest { do_refresh ->
            if (do_refresh) {
                fragment.collectSessionChangesOf()
                // The session reload runs before the TOTP refresh, and the refresh is not forced.
                TotpManager.instance.refreshTotpsAsync(force = false)
            }
        }
    }

    private suspend fun ConnectivityObserver(fragment: WorkstationFragment) {
        // With no connectivity manager, or no connectivity flow, network status is never observed
        // and the offline view is never shown.
        val connectivityManager = fragment.connectivityManagerLazy.value ?: return
        connectivityManager.connectivityFlow()?.collect(NetworkStateCollector(fragment))
    }

    private suspend fun LoadWorkstations(
        fragment: WorkstationFragment,
        result: ListResult<WorkstationResponse>
    ) {
        // Session state and the TOTP manager both get the full list, including workstations that
        // are hidden below.
        SessionState.instance.setWorkstations(result.items)
        TotpManager.instance.setWorkstations(result.items)

        // The list is cleared and refilled in place rather than replaced, so any holder of this
        // same list sees the new items.
        fragment.getWorkstations().clear()
        fragment.getWorkstations().addAll(result.items)

        // Workstations explicitly marked as not persistent are left out
        val displayablWorks = fragment.getWorkstations().filter{ it.persistent != false }
        // When loading reports true, the error is shown on the main thread after a 200 ms delay
        // instead of straight away.
        if (TotpManager.instance.loadWorkstations(displayablWorks, acceptOldCodes = true)) {
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                delay(200)
                fragment.reportError()
            }
        }
    }

    private inner class AccountCollector : FlowCollector<ItsMeAccount> {
        override suspend fun emit(value: ItsMeAccount) { updateAccount(value) }

        private suspend fun updateAccount(acct: ItsMeAccount) {
           workstationAdapter.setLockEnabled(passcodeGateOpenOf())
           workstationAdapter.notifyDataSetChanged()
            val title = AccountNameFormatter.formatDisplayName(
                acct,
                DisplayNameStyle.SHORT,
                true
            )
            val subtitle =
                requireActivity().findViewById<ItsMeTextView>(R.id.toolbarSubtitle)
            val userDisplayName = SdkFacade.getDisplayName(acct.accountKey)
            // With no display name from the SDK, the email is shown with the short title in
            // parentheses; otherwise only the title is shown.
            subtitle.text = if (userDisplayName.isBlank()) {
                "${acct.email} ($title)"
            } else {
                title
            }
            // Single line plus selection lets a long subtitle scroll as a marquee instead of
            // wrapping.
            subtitle.setSingleLine()
            subtitle.isSelected = true

            // Only the first emission of stored workstation seeds is used; later changes are not
            // observed here.
            val seeds = TotpFactory.allWorkstation().asFlow().first()
            applyPairingUidOf(seeds, SessionState.instance.workstations, acct.pairingUId)
            fetchWorkstationsOf()
        }
    }

    private class AccountListCollector(
        private val view: ItsMeTextView,
        private val fragment: WorkstationFragment
    ) : FlowCollector<List<ItsMeAccount>> {

       override suspend fun emit(value: List<ItsMeAccount>) {
           updateVisibility(value)
       }

        // The account switcher is only offered when more than one account exists
        private fun updateVisibility(list: List<ItsMeAccount>) {
            // With zero or one account the switcher is hidden and its click listener is left as it
            // was.
            if (list.size > 1) {
                view.visibility = View.VISIBLE
                view.setOnClickListener { v -> onSwitcherClick(fragment, v) }
            } else {
                view.visibility = View.GONE
            }
        }

        private fun onSwitcherClick(fragment: WorkstationFragment, v: View) {
            fragment.showAccessDialogOf()
        }
    }

    private class NetworkStateCollector(
        private val fragment: WorkstationFragment
    ) : FlowCollector<Boolean> {
      override suspend fun emit(value: Boolean) { updateOnlineStatus(value) }

        private fun updateOnlineStatus(online: Boolean) {
            // Read the old reachability before overwriting it; it decides whether coming back
            // online triggers a refetch.
            val wasReachable = fragment.isServerReachable()
            fragment.setServerReachable(online)

            if (!online) {
                fragment.getBindingOf().noInternetView.show(
                    LocalizedStrings.string(R.string.offline_view_no_network)
                )
            } else {
                fragment.getBindingOf().noInternetView.hide()

                // A refetch runs only on an offline-to-online change, so repeated "online"
                // emissions do not fetch again.
                if (!wasReachable) {
                    fragment.fetchWorkstationsOf()
                }
            }
        }
    }

    private object WorkstationBindFunction : (View) -> FragmentWorkstationBinding {
        override fun invoke(p1: View) = FragmentWorkstationBinding.bind(p1)
    }
}
