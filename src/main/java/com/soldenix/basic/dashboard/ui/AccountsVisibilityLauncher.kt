/*
 * Shows the view only when more than one account exists, and makes clicks open the child fragment.
 */
package com.soldenix.basic.dashboard.ui

import android.view.View
import app.account.pairing.AccountsFlowProvider
import com.soldenix.style.ItsMeTextView

/**
 * Suspends for as long as the accounts flow keeps emitting.
 */
internal suspend fun AccountsVisibilityLauncher(
    view: ItsMeTextView,
    fragment: BasicDashboardFragment
) = AccountsFlowProvider.getAccounts().collect { accounts ->
    if (accounts.size > 1) {
        view.visibility = View.VISIBLE
        view.setOnClickListener {
            fragment.showChildFragment()
        }
    } else
        view.visibility = View.GONE
}
