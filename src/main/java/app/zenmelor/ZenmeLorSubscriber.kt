package app.zenmelor

import app.behavior.BehaviorManager
import io.reactivex.functions.Consumer

/**
 * Checks whether tracking is still enabled once the location trust switch is turned off.
 */
object ZenmeLorSubscriber : Consumer<String> {
    override fun accept(value: String) {
        BehaviorManager.checkTrackingEnabledAsync(StopTrustOnDisable)
    }
}

/**
 * Runs once tracking has been checked; it refreshes the location state only when tracking is
 * reported disabled.
 */
object StopTrustOnDisable : (Boolean) -> Unit {
    override fun invoke(switchValue: Boolean) {
        if (!switchValue) {
            BehaviorManager.refreshLocationState()
        }
    }

}
