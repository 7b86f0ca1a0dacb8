/*
 * Answers every AnonymizationConfig query with a fixed value after logging the call and ignores
 * every setter argument, so no setting is kept between calls. All anonymization flags read false,
 * storage always reports ready, and deleteAllData reports failure.
 */
package storage

import app.logging.Logger
import privacy.AnonymizationConfig
import java.util.UUID

class SettingsStore : AnonymizationConfig {
    override fun isLocationAnonymized(): Boolean =
        Logger.log("getLocationAnonymization() called").let { false }

    override fun isWifiAnonymized(): Boolean =
        Logger.log("getWifiAnonymization() called").let { false }

    override fun isTimeAnonymized(): Boolean =
        Logger.log("getTimeAnonymization() called").let { false }

    override fun setWifiAnonymized(isAnonymized: Boolean) =
        Logger.log("saveWifiAnonymization() called")

    override fun setLocationAnonymized(isAnonymized: Boolean) =
        Logger.log("saveLocationAnonymization() called")

    fun deleteAllData(): Boolean =
        Logger.log("deleteAllData() called").let { false }

    override fun setTimeAnonymized(isAnonymized: Boolean) =
        Logger.log("saveTimeAnonymization() called")

    /**
     * The distance is a fixed 0; this call and getDeltaTimestamp log the same text.
     */
    override fun getDeltaDistance(): Int = Logger.log("databaseSyncTime() called").let { 0 }

    /**
     * The timestamp is a fixed -1L.
     */
    override fun getDeltaTimestamp(): Long = Logger.log("databaseSyncTime() called").let { -1L }

    /**
     * A new random UUID is made on each call, so repeated calls give different ids, and none of
     * them relates to the one from getUserUuid.
     */
    override fun getAnonymousUserId(): String = Logger.log("getAnonymousUserId() called").let { UUID.randomUUID().toString() }

    override fun getUserUuid(): UUID = Logger.log("getAnonymousUserId() called").let { UUID.randomUUID() }

    /**
     * Both angles are a fixed 0.0.
     */
    override fun getAngle(): Pair<Double, Double> =
        Logger.log("getAngle() called").let { 0.0 to 0.0 }



    /**
     * Reports storage as ready whatever the state, so callers never wait on it.
     */
    override fun isStorageReady(): Boolean =
        Logger.log("isStorageReady() called").let { true }
}
