/*
 * Reports the dashboard as collapsed only when the current account's setting and the local
 * preference are both true; no account gives false.
 */
package app.account.pairing

import prefs.AppPrefs

interface DashboardCollapse {
    companion object DashboardCollapseImpl {
        fun isDashboardCollapsed(): Boolean {
            return AccountHolder.currentAccount()?.userSettings?.mobileDashboardCollapse == true &&
                AppPrefs.isTransactionsCollapsed
        }
    }
}
