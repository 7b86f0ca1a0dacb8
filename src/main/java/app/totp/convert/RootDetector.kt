/*
 * Runs two root checks in sequence and reports the outcome through a callback. The CommonUtils
 * check runs first, and the DeviceRootChecker check runs only if the first one passes, so at most
 * one of the two error logs here is written. On either failure, the stored last attestation
 * timestamp is reset to 0 before the callback receives DEVICE_TAMPERED. Otherwise the callback
 * receives DEVICE_OK.
 */
package app.totp.convert

import androidx.appcompat.app.AppCompatActivity
import app.totp.convert.RootDetector.TamperCheckResult.DEVICE_OK
import app.totp.convert.RootDetector.TamperCheckResult.DEVICE_TAMPERED
import com.soldenix.common.ItsMeApplication
import app.logging.Logger
import prefs.AppPrefs
import app.root.RootDetector as DeviceRootChecker
import utils.CommonUtils

object RootDetector {

    private fun checkCommonRootStatus(): TamperCheckResult =
            CommonUtils.isDeviceRooted().let { hasTamperedWithBuild ->
                if (hasTamperedWithBuild) {
                    Logger.e("ROOT DETECTION - from CommonUtils")
                    DEVICE_TAMPERED
                } else DEVICE_OK
            }


    /**
     * Any status other than NO_ROOT_DETECTED counts as tampered, and its enum name is logged.
     */
    private fun checkRootBeerStatus(): TamperCheckResult =
            DeviceRootChecker(ItsMeApplication.instance.applicationContext)
                    .checkRootStatus().let {
                        when (it) {
                            DeviceRootChecker.Companion.RootStatus.NO_ROOT_DETECTED -> DEVICE_OK
                            else -> {
                                Logger.e("ROOT DETECTION - from RootBeer - ${it.name}")
                                DEVICE_TAMPERED
                            }
                        }
                    }

    /**
     * The callback is invoked synchronously, exactly once per call, on the calling thread.
     */
    fun checkDeviceIntegrity(activity: AppCompatActivity, callback: (TamperCheckResult) -> Unit) {
        val commonStatus = checkCommonRootStatus()
        if (commonStatus == DEVICE_TAMPERED) AppPrefs.instance
                .setLastAttestationTimestamp(0)
                .also { callback.invoke(DEVICE_TAMPERED) }
        else {
            val rootBeerStatus = checkRootBeerStatus()
            when (rootBeerStatus) {
                DEVICE_TAMPERED -> AppPrefs.instance.setLastAttestationTimestamp(0)
                        .also { callback.invoke(DEVICE_TAMPERED) }
                else -> callback.invoke(DEVICE_OK)
            }
        }
    }

    /**
     * This object only ever returns DEVICE_OK or DEVICE_TAMPERED; the other values never come from
     * the code here.
     */
    enum class TamperCheckResult {
        RETRY,
        DEVICE_TAMPERED,
        PLAY_INTEGRITY_CHECK_FAILED,
        DEVICE_OK,
        GOOGLE_PLAY_SERVICES_MISSING,
        DEVICE_CLOCK_BACK_IN_TIME,
        SECRET_KEY_NOT_HARDWARE_BACKED
    }
}
