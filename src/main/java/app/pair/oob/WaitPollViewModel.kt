package app.pair.oob

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive

/** Drives a 2-second polling loop. */
class WaitPollViewModel : ViewModel() {

    private var dismissed = false

    fun setDismissed(value: Boolean) { dismissed = value }

    fun isDismissed(): Boolean = dismissed

    /** Emits immediately and then every 2 s. Stops on dismissal or when the view model's scope is no longer active. */
    fun pollWhileVisible(): Flow<Unit> = channelFlow {
        // A view model that is already dismissed emits nothing at all.
        if (isDismissed()) return@channelFlow
        send(Unit)
        // Dismissal is checked only after each 2-second delay, so one more emission can follow
        // setDismissed(true).
        while (viewModelScope.coroutineContext.isActive && !isDismissed()) {
            delay(2_000)
            send(Unit)
        }
    }
}
