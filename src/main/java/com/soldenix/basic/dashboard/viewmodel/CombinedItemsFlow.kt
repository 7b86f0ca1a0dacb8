/*
 * Merges the given flows with combineTransform and passes each array of their latest values to an
 * ItemsCombiner, which decides which DashboardState values to emit.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll

/**
     * The **combined flow** that merges the given data sources into a single [DashboardState].
     */
    internal class CombinedItemsFlow(
        private val flows: Array<Flow<*>>,
        private val viewModel: BasicDashboardViewModel
    ) {
        suspend fun collectInto(collector: FlowCollector<DashboardState>) {
            // A new ItemsCombiner is created for every combined emission, and emitAll keeps
            // collecting until the combined flow completes.
            collector.emitAll(
                combineTransform(flows.toList()) { values: Array<Any?> ->
                    ItemsCombiner(viewModel).combine(this, values)
                }
            )
        }
    }
