package privacy

import java.util.UUID

/**
 * Anonymisation switches and the random offsets applied to collected data.
 */
interface AnonymizationConfig {
    fun isWifiAnonymized(): Boolean
    fun isLocationAnonymized(): Boolean
    fun isTimeAnonymized(): Boolean
    fun setTimeAnonymized(isAnonymized: Boolean)
    fun setLocationAnonymized(isAnonymized: Boolean)
    fun setWifiAnonymized(isAnonymized: Boolean)
    fun getUserUuid(): UUID
    fun getDeltaDistance(): Int
    fun getAnonymousUserId(): String
    fun getDeltaTimestamp(): Long
    /**
     * Both angle components come back together as one pair, so callers read them as a unit.
     */
    fun getAngle(): Pair<Double, Double>
    fun isStorageReady(): Boolean
}
