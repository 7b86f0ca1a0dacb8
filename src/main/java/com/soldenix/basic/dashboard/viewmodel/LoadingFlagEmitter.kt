/*
 * Emits a single true flag, marking the start of loading.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun loadingFlagEmitter(collector: FlowCollector<Boolean>) {
    collector.emit(true)
}
