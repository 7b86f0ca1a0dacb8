/*
 * Stores each sampled Wi-Fi scan as an SsdiRecord holding its SSID and time. When the settings
 * enable it, prepare shifts the timestamp by delta. It can also replace SSID, BSSID and the
 * alternate SSID with SHA-256 hashes encoded as Base64. Both steps mutate the raw object. One
 * MessageDigest is kept for the object's lifetime and reused for every hash.
 */
package collector

import android.util.Base64
import java.security.MessageDigest
import telemetry.SsdiRecord
import us.bravora.domain.wifi.DataWifi
import app.util2.DateFormatter
import wifi.RawWifi

object WifiScanCatcher : CatcherBase<RawWifi>() {
    /**
     * Each call to digest() resets this instance, so every hash starts from empty state.
     */
    private val digest = MessageDigest.getInstance("SHA-256")

    /**
     * Null or empty input gives null. Otherwise the UTF-8 bytes are hashed, and the 32-byte result
     * encodes to 44 Base64 characters.
     */
    private fun sha256Base64(primary: String?): String? {
        var out: String? = null
        primary?.let {
            if ( it.isNotEmpty() ){
                digest.update(it.toByteArray())
                out = Base64.encodeToString(digest.digest(), Base64.DEFAULT)
            }
        }
        return out
    }

    fun setActive(_active: Boolean) { super.setActiveFlag(_active) }

    fun prepare(raw: RawWifi): RawWifi {
        // A null timestamp stays null.
        if( preferences.isTimeAnonymized() ) { raw.setTimestamp(raw.getTimestamp()?.plus(delta)) }

        if( preferences.isWifiAnonymized() ) {
            // An empty SSID becomes null here, which handleRaw then stores as N/A.
            raw.setSSID(sha256Base64(raw.getSSID()))
            raw.setBSSID(sha256Base64(raw.getBSSID()))
            raw.setSSIDAlt(sha256Base64(raw.getSSIDAlt()))
            raw.getWifiSsid()
            raw.getWifiSsid()
        }
        return raw
    }

    override fun handleRaw(raw: RawWifi) {
        database.saveSsdi(prepare(raw).let {
                    DataWifi(
                            ssdi = it.getSSID() ?: "N/A",
                            time = DateFormatter.formatTimestamp(it.getTimestamp())
                    ).let {
                        it.metadata = metadata

                        SsdiRecord(
                                ssdi = it.ssdi,
                                time = it.timestamp
                                                         ).also { out: SsdiRecord -> out.metadata = it.metadata }

                    }
                })
    }
}
