package manager

import app.logging.Logger
import database.MiranaDatabase
import java.util.UUID
import privacy.AnonymizationConfig
import us.bravora.domain.location.DataLocation
import us.bravora.domain.location.DataLocationPos
import us.bravora.domain.sensor.DataSensor
import us.bravora.domain.wifi.DataWifi

/**
 * Reads stored batches for upload (a source switched off yields none) and hands out the
 * anonymisation values.
 */
class DataManager(private val database: MiranaDatabase, private val preferences: AnonymizationConfig) {

    /**
     * Kept only in memory. Every new instance starts with all three sources on.
     */
    private var sensorEnabled = true
    private var locationEnabled = true
    private var wifiEnabled = true

    fun isSensorEnabled() = sensorEnabled

    fun setSensorEnabled(value: Boolean) {
        sensorEnabled = value
    }

    fun isLocationEnabled() = locationEnabled

    fun setLocationEnabled(value: Boolean) {
        locationEnabled = value
    }

    fun isWifiEnabled() = wifiEnabled

    fun setWifiEnabled(value: Boolean) {
        wifiEnabled = value
    }

    fun getDistance(): Int = preferences.getDeltaDistance()

    fun getTime(): Long = preferences.getDeltaTimestamp()

    fun getAngle(): Pair<Double, Double> = preferences.getAngle()

    fun getAnonymousUserId(): String = preferences.getAnonymousUserId()

    fun getUserId(): UUID = preferences.getUserUuid()

    /**
     * A source that is off yields no batches and the database is not read. A missing z becomes 0f
     * and a missing timestamp becomes "".
     */
    fun getSensorData(): List<Pair<UUID, List<DataSensor>>> =
        if (!sensorEnabled) emptyList() else database.getSensorBatches().map { (id, records) ->
            id to records.map { record ->
                DataSensor(floatArrayOf(record.x, record.y, record.z ?: 0f), record.type, record.timestamp ?: "")
                    .also { it.metadata = record.metadata }
            }
        }

    fun getLocationData(): List<Pair<UUID, List<DataLocation>>> =
        if (!locationEnabled) emptyList() else database.getLocationBatches().map { (id, records) ->
            id to records.map { record ->
                DataLocation(DataLocationPos(record.latitude, record.longitude), record.timestamp, record.accuracy)
                    .also { it.metadata = record.metadata }
            }
        }

    /**
     * A missing timestamp becomes "", and each record's metadata is copied onto its item.
     */
    fun getWifiData(): List<Pair<UUID, List<DataWifi>>> =
        if (!wifiEnabled) emptyList() else database.getWifiBatches().map { (id, records) ->
            id to records.map { record ->
                DataWifi(record.ssdi, record.timestamp ?: "").also { it.metadata = record.metadata }
            }
        }

    /**
     * Holds no open resources of its own; the stores and scanners are released by their owners.
     */
    fun release() {
        Logger.log("release()")
    }
}
