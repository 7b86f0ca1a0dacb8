/*
 * Only when user settings are unset and the lite flag is on, clears the flag and emits
 * UserSettingLoaded with a queued Idle event.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import prefs.AppPrefs
import queue.ActionQueue

internal suspend fun settingsPromptEmitter(collector: FlowCollector<DashboardState>) {
    if (!AppPrefs.userSettings.isSet()) {
        if (AppPrefs.isItsMeLite) {
            AppPrefs.setItsMeLite(false)
            collector.emit(DashboardState.UserSettingLoaded(ActionQueue<DashboardEvent>().plus(DashboardEvent.Idle)))
        }
    }
}
