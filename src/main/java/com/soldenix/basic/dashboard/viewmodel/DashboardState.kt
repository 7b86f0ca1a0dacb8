/*
 * Each dashboard screen state is a data class with val fields, and every variant carries an
 * ActionQueue of DashboardEvent that defaults to a newly built queue.
 */
package com.soldenix.basic.dashboard.viewmodel

import com.soldenix.basic.dashboard.model.BasicDashboardItem
import queue.ActionQueue

sealed class DashboardState {

	/**
	 * By default the item list holds one placeholder, BasicDashboardItem.Loading(false), rather
	 * than being empty.
	 */
	data class Loading(
		val items: List<BasicDashboardItem> = listOf(BasicDashboardItem.Loading(false)),
		val actions: ActionQueue<DashboardEvent> = ActionQueue(),
	) : DashboardState()

	/**
	 * isLoading is the first parameter, so the emit helpers set it positionally to false.
	 */
	data class Loaded(
		val isLoading: Boolean = false,
		val items: List<BasicDashboardItem> = emptyList(),
		val scrollToTop: Boolean = false,
		val isAutoRefresh: Boolean = false,
		val actions: ActionQueue<DashboardEvent> = ActionQueue(),
	) : DashboardState() {

		/**
		 * This returns a copy that differs only in actions, typed as DashboardState.
		 */
		fun withActions(actions: ActionQueue<DashboardEvent>): DashboardState {
			return this.copy(actions = actions)
		}
	}

	data class TotpsUnlocked(
		val items: List<BasicDashboardItem> = emptyList(),
		val actions: ActionQueue<DashboardEvent> = ActionQueue(),
	) : DashboardState()

	data class Empty(
		val actions: ActionQueue<DashboardEvent> = ActionQueue(),
	) : DashboardState()

	data class NetworkState(
		val isOnline: Boolean = true,
		val actions: ActionQueue<DashboardEvent> = ActionQueue(),
	) : DashboardState()

	data class Error(
		val actions: ActionQueue<DashboardEvent> = ActionQueue(),
	) : DashboardState()

	data class UserSettingLoaded(
		val actions: ActionQueue<DashboardEvent> = ActionQueue(),
	) : DashboardState()
}
