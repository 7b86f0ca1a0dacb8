package com.soldenix.basic.dashboard.viewmodel

import com.soldenix.basic.dashboard.model.BasicDashboardItem
import kotlinx.coroutines.flow.FlowCollector
import app.totp.convert.AuditLogRequests
import kotlinx.coroutines.rx2.asFlow
import app.account.SdkFacade

/**
 * Requests the audit logs from the SDK, turns the result into a flow and
 * forwards its values to [collector] as a pair of item lists.
 */
internal class MfaAuditLogCollector {
    /**
     * Nothing is emitted until the SDK result arrives. Any error from the request reaches the
     * caller through collect rather than being caught here.
     */
    suspend fun collectInto(
        collector: FlowCollector<Pair<List<BasicDashboardItem>, List<BasicDashboardItem>>>
    ) {
        SdkFacade.getAuditLogs(AuditLogRequests.defaultRequest)
            .toObservable()
            .asFlow()
            .collect(BasicDashboardViewModel.AuditLogCollector(collector))
    }
}
