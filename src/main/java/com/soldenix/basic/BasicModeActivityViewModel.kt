/*
 * Fetches the device lock policy on viewModelScope and forwards a successful result to
 * DeviceLockController.
 */
package com.soldenix.basic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.account.pairing.DeviceLockController
import app.logging.Logger
import policy.PolicyWrapper

class BasicModeActivityViewModel(
  private val getDeviceLockStatusUseCase: PolicyWrapper,
) : ViewModel() {

  fun refreshLockStatus() {
    viewModelScope.launch {
      val result = getDeviceLockStatusUseCase.getPolicy()
      // On failure the error is logged and no policy is forwarded, so DeviceLockController is not
      // called.
      result.exceptionOrNull()?.let { Logger.error(it) }
      result.onSuccess { policy ->
        DeviceLockController.onDeviceLockPolicyChanged(policy)
      }
    }
  }
}
