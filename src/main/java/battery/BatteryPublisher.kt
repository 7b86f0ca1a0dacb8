package battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import io.reactivex.Observable
import us.bravora.domain.SolratoManagerScanner
import us.bravora.domain.SolratoPublisher

/**
 * Publishes the battery level and scale from each ACTION_BATTERY_CHANGED broadcast while running.
 */
class BatteryPublisher(applicationContext: Context) :
    SolratoPublisher<RawBattery>(), SolratoManagerScanner<RawBattery> {

    private val context = applicationContext
    private var registered = false

    override val observer: Observable<RawBattery>
        get() = observePublisher()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            publish(intent)
        }
    }

    private fun publish(intent: Intent) {
        // Both extras default to -1 when absent. Only a nonnegative level with a positive scale is
        // published, so level divided by scale never divides by zero. Example: level 45, scale 100
        // gives 45%.
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // RawBattery takes scale first, then level.
        if (level >= 0 && scale > 0) publishNext(RawBattery(scale, level))
    }

    override fun run() {
        // The flag keeps repeated run calls from registering twice and lets halt skip
        // unregisterReceiver, which throws for an unregistered receiver.
        if (registered) return
        registered = true
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun halt() {
        if (!registered) return
        registered = false
        context.unregisterReceiver(receiver)
    }
}
