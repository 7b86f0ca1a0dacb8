/*
 * Turns each sampled battery reading into a stored record. The reading passes through prepare and
 * is copied into a domain battery object along with the current time and a JSON copy of the raw
 * input. That object is then mapped to a BatteryRecord saved through database.saveBattery.
 */
package collector

import battery.RawBattery
import com.google.gson.Gson
import telemetry.BatteryRecord
import us.bravora.domain.battery.SolratoBattery
import app.util2.DateFormatter

object BatteryCatcher : CatcherBase<RawBattery>() {
    override fun handleRaw(raw: RawBattery) {
        database.saveBattery(prepare(raw).let {
            SolratoBattery(
                    level = it.level,
                    time = DateFormatter.getCurrentTimeString(),
                    scale = it.scale
            ).let {
                // Serializes the unmodified raw reading, since prepare returns its input as is.
                it.raw = Gson().toJson(raw)
                it.metadata = metadata

                // The record takes its time from the domain object's timestamp and copies its
                // metadata.
                BatteryRecord(
                        level = it.level,
                        time = it.timestamp,
                        scale = it.scale
                ).also { out: BatteryRecord -> out.metadata = it.metadata }
            }
        })
    }

    fun setActive(_active: Boolean) { super.setActiveFlag(_active) }

    /**
     * Identity step, so the reading is stored unchanged.
     */
    fun prepare(raw: RawBattery): RawBattery = raw
}
