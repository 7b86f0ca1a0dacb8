/*
 * Fetches the device lock policy on the view model's coroutine scope and hands a successful result
 * to DeviceLockController. The location fetcher is only held as a public property for callers.
 */
package com.soldenix.common.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import security.DeviceLockPolicy
import kotlinx.coroutines.launch
import app.location.LocationFetcher
import app.logging.Logger
import app.account.pairing.DeviceLockController
import policy.PolicyWrapper

class BaseActivityViewModel(
    val locationProvider: LocationFetcher,
    private val getDeviceLockStatusUseCase: PolicyWrapper
) : ViewModel() {

    // Reads the device lock status and passes it on; a failure is only logged.
    fun fetchDeviceLockStatus() {
        // The job is bound to viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            val result = getDeviceLockStatusUseCase.getPolicy()
            result.exceptionOrNull()?.let { Logger.error(it) }
            if (result.isSuccess) DeviceLockController.onDeviceLockPolicyChanged(
                result.getOrNull() as DeviceLockPolicy
            )
        }
    }
}
