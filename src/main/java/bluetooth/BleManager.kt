package bluetooth

import android.content.Context
import android.content.Intent
import java.util.UUID
import us.bravora.tools.ble.services.AccepttoBLEAdvertiserService

/**
 * Starts and stops the BLE advertiser service with the name and service UUID set by initialize.
 */
object BleManager {
    /**
     * Used until initialize is called; without initialize, the service intent carries no UUID
     * extra.
     */
    private var advertiserName = "ACCEPTTO"
    private var serviceUuid: UUID? = null

    fun initialize(name: String, uuid: UUID) {
        advertiserName = name
        serviceUuid = uuid
    }

    fun startService(context: Context) {
        val intent = Intent(context, AccepttoBLEAdvertiserService::class.java)
            .putExtra("acceptto_advertiser_name", advertiserName)
        serviceUuid?.let { intent.putExtra("acceptto_advertiser_uuid", it.toString()) }
        context.startService(intent)
    }

    fun stopService(context: Context) {
        context.stopService(Intent(context, AccepttoBLEAdvertiserService::class.java))
    }
}
