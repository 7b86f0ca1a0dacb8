/*
 * Emits a non-loading Loaded state whose actions are a new ActionQueue with Dismiss added.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import queue.ActionQueue

suspend fun FlowCollector<DashboardState.Loaded>.emitDismissLoaded() {
	emit(
		DashboardState.Loaded(
			false,
			actions = ActionQueue<DashboardEvent>()
				.plus(DashboardEvent.Dismiss)
		)
	)
}
