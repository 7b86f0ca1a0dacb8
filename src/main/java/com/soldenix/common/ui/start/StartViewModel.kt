/*
 * Holds start-screen state: a StartupGate built with viewModelScope and a view state that starts
 * as NEUTRAL. Callers change it with setState and observe it through the read-only state property,
 * which exposes the private MutableStateFlow.
 */
package com.soldenix.common.ui.start

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.firebase.FirebaseTokenManager
import app.location.LocationFetcher
import app.ui.dialog.ViewState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import startup.StartupGate

class StartViewModel(val jpmcFirebaseApp: FirebaseTokenManager,
                     val locationProvider: LocationFetcher) : ViewModel() {
    val startupGate = StartupGate(viewModelScope)

    val state: StateFlow<ViewState> get() = mutableState
    private val mutableState = MutableStateFlow(ViewState.NEUTRAL)

    fun setState(state: ViewState) {
        mutableState.value = state
    }
}
