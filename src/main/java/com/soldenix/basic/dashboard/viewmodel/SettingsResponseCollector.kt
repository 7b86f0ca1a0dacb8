/*
 * Consumes user-settings results without acting on them, so collecting into it only drives the
 * upstream flow to completion.
 */
package com.soldenix.basic.dashboard.viewmodel

import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import kotlinx.coroutines.flow.FlowCollector
import app.account.DataResult

internal object SettingsResponseCollector : FlowCollector<DataResult<UserSettingsResponse>> {
    override suspend fun emit(value: DataResult<UserSettingsResponse>) {
    }
}
