/*
 * Stores the name from each sampled scan record. The payload is cleared first. Then the name and
 * the current time go into a domain peripheral object, which becomes a NameRecord passed to
 * database.saveName.
 */
package collector

import bluetooth.DeviceScanRecord
import com.google.gson.Gson
import telemetry.NameRecord
import us.bravora.domain.bluetooth.SolratoPeripheral
import app.util2.DateFormatter

object BluetoothScanCatcher : CatcherBase<DeviceScanRecord>() {
    override fun handleRaw(raw: DeviceScanRecord) {
        database.saveName(
                stripPayload(raw).let {
                    it.address
                    SolratoPeripheral(
                        name = it.name,
                        time = DateFormatter.getCurrentTimeString()
                    ).let {
                        // Runs after stripPayload on the same object, so the JSON carries no
                        // payload.
                        it.raw = Gson().toJson(raw)
                        it.metadata = metadata
                        // The record takes the name and the domain object's timestamp and copies
                        // its metadata.
                        NameRecord(
                            name = it.name,
                            time = it.timestamp
                        ).also { out: NameRecord -> out.metadata = it.metadata }
                    }
                }
        )
    }

    fun setActive(_active: Boolean) { super.setActiveFlag(_active) }
    /**
     * Mutates the caller's record in place and returns the same instance.
     */
    fun stripPayload(raw: DeviceScanRecord): DeviceScanRecord { raw.payload = null
        return raw }
}
