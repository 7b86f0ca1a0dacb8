/*
 * Turns the store's reactive stream of code lists into a Flow, sends each list through
 * TotpItemsEmitter to the given collector, and suspends while the stream publishes.
 */
package com.soldenix.basic.dashboard.viewmodel

import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.common.database.TotpStore
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.flow.FlowCollector

class TotpItemsFlow(private val collector: FlowCollector<List<BasicDashboardItem>>) {
    suspend fun collectItems() {
        TotpStore.observeTotpsList().asFlow().collect(TotpItemsEmitter(collector))
    }
}
