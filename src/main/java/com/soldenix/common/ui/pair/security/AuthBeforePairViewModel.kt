package com.soldenix.common.ui.pair.security

import android.app.Application
import app.account.pairing.PasscodePolicy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds the UI state of the pre-pairing authentication screen in a StateFlow. The state starts as
 * null until one of the two methods below runs.
 */
class AuthBeforePairViewModel(
        private val application: Application
) : ViewModel() {

    private val mutableState = MutableStateFlow<AuthBeforePairUiState?>(null)
    val state: StateFlow<AuthBeforePairUiState?> = mutableState

    /**
     * Builds the state on viewModelScope from the passcode security state that PasscodePolicy
     * returns for c.
     */
    fun fetchState(c: Int) {
        val job = viewModelScope
        job.launch {
            mutableState.value = AuthBeforePairUiState.create(application.applicationContext,
                    PasscodePolicy.getPasscodeSecurityState(c))
        }
    }

    /**
     * Rebuilds the state from an event. Because a StateFlow ignores a value equal to its current
     * one, an event that yields an equal state doesn't reach collectors.
     */
    fun updateState(state: AuthBeforePairEvent) {
        val job = viewModelScope
        job.launch {
            mutableState.value = AuthBeforePairUiState.create(application.applicationContext, state)
        }
    }
}
