package storage

import app.logging.Logger
import settings.AnonymizationSettings
import java.util.UUID

/**
 * Implements AnonymizationSettings without keeping state: saves only log, and reads give fixed
 * defaults.
 */
class SettingsStore : AnonymizationSettings {
    /**
     * All anonymization flags report false, whatever was saved.
     */
    override fun isLocationAnonymization(): Boolean =
        Logger.log("getLocationAnonymization() called").let { false }

    override fun isWifiAnonymization(): Boolean =
        Logger.log("getWifiAnonymization() called").let { false }

    override fun isTimeAnonymization(): Boolean =
        Logger.log("getTimeAnonymization() called").let { false }

    override fun saveWifiAnonymization(anon: Boolean) =
        Logger.log("saveWifiAnonymization() called")

    override fun saveLocationAnonymization(anon: Boolean) =
        Logger.log("saveLocationAnonymization() called")

    override fun deleteAllData(): Boolean =
        Logger.log("deleteAllData() called").let { false }

    override fun saveTimeAnonymization(anon: Boolean) =
        Logger.log("saveTimeAnonymization() called")

    override val databaseSyncTime: Int
        get() = Logger.log("databaseSyncTime() called").let { 0 }

    /**
     * The value -1 is returned for the timestamp. The log text is the same as databaseSyncTime's.
     */
    override val databaseSyncTimestamp: Long
        get() = Logger.log("databaseSyncTime() called").let { -1L }

    /**
     * A new random UUID is made on every read, so two reads never agree.
     */
    override val anonymousUserId: String
        get() = Logger.log("getAnonymousUserId() called").let { UUID.randomUUID().toString() }

    /**
     * This UUID is made separately from anonymousUserId, so the two never match.
     */
    override val anonymousUserUuid: UUID
        get() = Logger.log("getAnonymousUserId() called").let { UUID.randomUUID() }

    override fun getAngle(): Pair<Double, Double> =
        Logger.log("getAngle() called").let { 0.0 to 0.0 }


}
