/*
 * Entry point for dashboard intents from the UI: IntentHandler forwards each one to handleIntent,
 * which resolves the MFA item from the loaded state and routes it to fragment-side flows; other
 * intents go straight to the view model.
 */
package com.soldenix.basic.dashboard.ui

import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.basic.dashboard.viewmodel.DashboardState
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType

internal class IntentHandler(private val fragment: BasicDashboardFragment) : (BasicDashboardIntent) -> Unit {
    override fun invoke(intent: BasicDashboardIntent) {
        fragment.handleIntent(intent)
    }
}

/**
 * Routes dashboard intents, applying fragment-side concerns:
 * - UnlockTotps triggers `checkSecureStorage`.
 * - Approve/Decline MFA intents look up the selected item and branch on its audit log type.
 * - Decline runs after the location check.
 */
internal fun BasicDashboardFragment.handleIntent(intent: BasicDashboardIntent) {
    if (intent is BasicDashboardIntent.UnlockTotps) {
        checkSecureStorage()
        return
    }
    val item = if (intent is BasicDashboardIntent.Mfa.Approve) {
        // Assumes the state is Loaded, or the cast throws; an index outside items throws too,
        // while a non-MFA item makes the call return without dispatching.
        val state = viewModel.state.value as DashboardState.Loaded
        (state.items[intent.index] as? BasicDashboardItem.Mfa) ?: return
    } else if (intent is BasicDashboardIntent.Mfa.Decline) {
        val state = viewModel.state.value as DashboardState.Loaded
        (state.items[intent.index] as? BasicDashboardItem.Mfa) ?: return
    } else null
    if (intent is BasicDashboardIntent.Mfa.Approve) {
        // Non-null here, since the Approve branch above either returned or assigned an item.
        item!!
        val logType = AuditLogType.from(item.auditLog.logType)
        // An Approve on an SA entry goes to approveMfaAfterSa; any other type goes to handleMfa.
        if (logType == AuditLogType.SA) {
            approveMfaAfterSa(intent, item.auditLog)
        } else {
            handleMfa(intent, item.auditLog)
        }
    } else if (intent is BasicDashboardIntent.Mfa.Decline) {
        item!!
        val logType = AuditLogType.from(item.auditLog.logType)
        // The log type is resolved now but acted on later, inside the lambda run after the
        // location check.
        checkLocationThen(AuditLogActionLambda(
            logType,
            this,
            intent,
            item
        ))
    } else {
        // Intents other than UnlockTotps and MFA Approve or Decline reach the view model
        // unchanged.
        viewModel.dispatch(intent)
    }
}
