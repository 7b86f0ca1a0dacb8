package com.soldenix.basic.dashboard.viewmodel

import flowcombine.FlowCombiner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
     * The **combined flow** that merges the given data sources into a single [BasicDashboardState].
     */
    internal class CombinedItemsFlow(
        private val flows: Array<Flow<*>>,
        private val viewModel: BasicDashboardViewModel
    ) {
        suspend fun collectInto(collector: FlowCollector<BasicDashboardState>) {
            // Every flow's value is stored in a fresh array slot, and ItemsCombiner builds the
            // dashboard state from those slots in the index order of flows.
            FlowCombiner.combineInto(
                collector,
                flows,
                ValuesArrayFactory(flows)::invoke,
                ItemsCombiner(viewModel)::combine
            )
        }
    }
