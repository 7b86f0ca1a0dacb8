/*
 * Keeps the anonymization settings and per-install random values in Hawk key-value storage, which
 * the constructor initializes. Each getter checks whether its key exists and, on the first read,
 * stores a default: true for the three flags, or a freshly generated random value for the user
 * UUID, anonymous id, distance and time deltas and angle. Later reads return the stored value, so
 * these random values stay the same across calls and launches until something overwrites them. The
 * setters change only the three flags; nothing here rewrites the random values once they are
 * stored.
 */
package app.anonymization

import android.content.Context

import java.util.UUID

import app.random.RandomUtil

import com.orhanobut.hawk.Hawk

import privacy.AnonymizationConfig

class AnonymizationSettings constructor(applicationContext: Context) :
        AnonymizationConfig {


    private val wifiAnonymization = "wifiAnonymization"
    private val timeAnonymization = "timeAnonymization"
    private val locationAnonymization = "locationAnonymization"
    private val userUUID = "userUUID"
    private val anonymousUserIdUUID = "anonymousUserIdUUID"
    private val angle = "angle"
    private val deltaDistance = "deltaDistance"
    private val deltaTimestamp = "deltaTimestamp"


    /**
     * Hawk has to be built before any get or put below, so it is built as soon as the settings
     * object is constructed.
     */
    init {
        Hawk.init(applicationContext).build()
    }

    /**
     * A missing key is written as true before it is read, so a fresh install starts with wifi
     * anonymized. The same rule applies to the location and time flags.
     */
    override fun isWifiAnonymized(): Boolean {
        val yetExists = Hawk.contains(wifiAnonymization)
        if (!yetExists) {
            Hawk.put(wifiAnonymization, true)
        }
        return Hawk.get<Boolean>(wifiAnonymization)
    }

    override fun isLocationAnonymized(): Boolean {
        val yetExists = Hawk.contains(locationAnonymization)
        if (!yetExists) {
            Hawk.put(locationAnonymization, true)
        }
        return Hawk.get<Boolean>(locationAnonymization)
    }

    override fun isTimeAnonymized(): Boolean {
        val yetExists = Hawk.contains(timeAnonymization)
        if (!yetExists) {
            Hawk.put(timeAnonymization, true)
        }
        return Hawk.get<Boolean>(timeAnonymization)
    }

    override fun setTimeAnonymized(isAnonymized: Boolean) {
        Hawk.put(timeAnonymization, isAnonymized)
    }

    override fun setLocationAnonymized(isAnonymized: Boolean) {
        Hawk.put(locationAnonymization, isAnonymized)
    }

    override fun setWifiAnonymized(isAnonymized: Boolean) {
        Hawk.put(wifiAnonymization, isAnonymized)
    }

    /**
     * The UUID is stored as its string form and parsed again on every call, so each call returns
     * an equal but new UUID object.
     */
    override fun getUserUuid(): UUID {
        val yetExists = Hawk.contains(userUUID)
        if (!yetExists) {
            Hawk.put(userUUID, UUID.randomUUID().toString())
        }
        return UUID.fromString(Hawk.get<String>(userUUID))
    }

    override fun getDeltaDistance(): Int {
        val yetExists = Hawk.contains(deltaDistance)
        if (!yetExists) {
            Hawk.put(deltaDistance, RandomUtil.randomNonNegativeInt())
        }
        return Hawk.get<Int>(deltaDistance)
    }

    override fun getAnonymousUserId(): String {
        val yetExists = Hawk.contains(anonymousUserIdUUID)
        if (!yetExists) {
            Hawk.put(anonymousUserIdUUID, RandomUtil.randomUuid())
        }
        return Hawk.get<String>(anonymousUserIdUUID)
    }

    /**
     * Hawk keeps whatever type was put, so the random int is widened to Long before it is stored,
     * to match the Long read below.
     */
    override fun getDeltaTimestamp(): Long {
        val yetExists = Hawk.contains(deltaTimestamp)
        if (!yetExists) {
            Hawk.put(deltaTimestamp, RandomUtil.randomTenthOfInt().toLong())
        }
        return Hawk.get<Long>(deltaTimestamp)
    }

    override fun getAngle(): Pair<Double, Double> {
        val yetExists = Hawk.contains(angle)
        if (!yetExists) {
            Hawk.put(angle, RandomUtil.randomLatLng())
        } else {
            // If the stored value can be read but is not a Pair, it is deleted and a new random
            // pair is stored, so the read below always finds a Pair.
            val value = Hawk.get<Any>(angle)
            if (value !is Pair<*, *>) {
                Hawk.delete(angle)
                Hawk.put(angle, RandomUtil.randomLatLng())
            }
        }
        return Hawk.get(angle)
    }

    /**
     * This only reports whether Hawk has been built. It does not check that any key is present.
     */
    override fun isStorageReady(): Boolean {
        return Hawk.isBuilt()
    }

}
