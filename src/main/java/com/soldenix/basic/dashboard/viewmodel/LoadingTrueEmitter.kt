/*
 * Emits one true value to the collector and nothing else.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun loadingTrueEmitter(collector: FlowCollector<Boolean>) {
    collector.emit(true)
}
