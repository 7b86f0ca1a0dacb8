/*
 * Fetches the workstation list once and then streams workstation rows built from it. An empty
 * result emits an empty list and returns. Otherwise the items are stored in SessionState and
 * TotpManager. Only when loadWorkstations returns true does it collect the ordered code stream
 * through WorkstationItemsEmitter.
 */
package com.soldenix.basic.dashboard.viewmodel

import app.account.SdkFacade
import kotlinx.coroutines.rx2.await
import app.totp2.TotpManager
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.common.SessionState
import com.soldenix.common.database.TotpStore
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.flow.FlowCollector

class WorkstationItemsFlow(private val collector: FlowCollector<List<BasicDashboardItem>>) {
    suspend fun collectItems() {
        with(SdkFacade.getWorkstations().await()) {
            if (items.isEmpty()) {
                collector.emit(emptyList())
            } else {
                SessionState.workstations = items
                TotpManager.setWorkstations(items)

                // Only items whose persistent flag is explicitly false are left out, so null
                // counts as kept; if this returns false, a non-empty list emits nothing.
                if (TotpManager.loadWorkstations(
                        items.filter { i -> i.persistent != false },
                        true
                    )
                )
                    TotpStore.observeTotpsByOrder().asFlow()
                        .collect(WorkstationItemsEmitter(this, collector))
            }
        }
    }
}
