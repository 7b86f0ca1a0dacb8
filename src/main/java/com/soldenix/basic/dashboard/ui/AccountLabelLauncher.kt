/*
 * Shows the active account's name in the given text view and reloads dashboard data. Collection of
 * the active-account flow runs only while the fragment is resumed; it is cancelled on pause and
 * restarted on the next resume. Each emitted account updates the label and dispatches LoadData.
 */
package com.soldenix.basic.dashboard.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.account.SdkFacade
import app.account.pairing.AccountNameFormatter
import app.account.pairing.ActiveAccountFlowProvider
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.style.ItsMeTextView

internal suspend fun AccountLabelLauncher(
    fragment: BasicDashboardFragment,
    view: ItsMeTextView
) = fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
    ActiveAccountFlowProvider.getActiveAccountFlow().collect { account ->
        val shortDisplayName = AccountNameFormatter.formatLabel(
            account,
            AccountNameFormatter.DisplayNameStyles.DisplayNameStyle.SHORT,
            true
        )

        val name = SdkFacade.getDisplayName(account.accountKey).let {
            if (it.isBlank()) "${account.email} ($shortDisplayName)"
            else shortDisplayName
        }

        view.text = name
        view.setSingleLine()
        view.isSelected = true
        // Dispatched once for every emitted account, including again after each resume.
        fragment.viewModel.dispatch(BasicDashboardIntent.LoadData)
    }
}
