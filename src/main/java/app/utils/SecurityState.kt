/*
 * Holds a security-enabled flag and publishes every assignment to it through a StateFlow.
 */
package app.utils

import kotlinx.coroutines.flow.MutableStateFlow

object SecurityState {

    var isEnabled: Boolean = false
        set(value) {
            field = value
            mutableState.value = value
        }

    private val mutableState: MutableStateFlow<Boolean> = MutableStateFlow(isEnabled)
    val state: MutableStateFlow<Boolean> = mutableState
}
