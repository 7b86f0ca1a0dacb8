/*
 * Runs a fingerprint check through SpassFingerprintManager and reports success or failure to the
 * supplied callback. authenticate checks device availability first. tryAuthenticate then refreshes
 * SpassAttemptTracker and starts listening only if the tracker reports the service enabled. Each
 * failure path stores a reason in AuthenticatorErrorContainer before calling onFailed, and started
 * lets cancel reach the manager only while a listener is active.
 */
package app.fingerprint2

import android.content.Context
import com.bravora.accepttobaseauthenticator.utils.AuthenticatorErrorContainer
import app.spass.SpassAttemptTracker
import app.spass.SpassFingerprintManager
import app.spass.SpassLockedException
import app.logging.Logger
import app.biometric.AuthenticationCallback
import app.biometric.FingerprintAuthHelper
import app.device.FingerprintAvailability

class SamsungFingerprintAuthenticator(
        private val context: Context,
        val callback: AuthenticationCallback
) :
        FingerprintAuthHelper {
    private val attemptTracker = SpassAttemptTracker()
    /**
     * Created fresh on each attempt that passes the enabled check; cancel reads it only when
     * started is true, so it is never read uninitialised.
     */
    private lateinit var spassFingerprint: SpassFingerprintManager
    private var started: Boolean = false

    override fun cancel() {
        if (started) {
            spassFingerprint.cancel()
        }
    }

    override fun authenticate() {
        if (FingerprintAvailability.isAvailable()) {
            tryAuthenticate()
        } else {
            AuthenticatorErrorContainer.error = "Fingerprint not available on device"
            callback.onFailed()
        }
    }

    private fun tryAuthenticate() {
        attemptTracker.refresh(context)
        // A disabled tracker and a locked service both end in onFailed, each with its own message.
        val error = if (attemptTracker.isEnabled(0)) {
            spassFingerprint = SpassFingerprintManager(context)
            try {
                startSpassListener()
                // A successful start leaves the result to the listener and skips the failure
                // handling below.
                return
            } catch (e: SpassLockedException) {
                Logger.warn("Failed too many times, try again later")
                "Authentication failed too many times, fingerprint service is temporarily locked"
            }

        } else {
            Logger.warn("Fingerprint not enabled")
            "Fingerprint not registered on device"
        }
        AuthenticatorErrorContainer.error = error
        callback.onFailed()
    }

    private fun startSpassListener() {
        spassFingerprint.startListening(
            object : SpassFingerprintManager.Listener {
                override fun onStatus(textId: Int) {
                    // Only status 0 leads to onAuthenticated; every other status fails with one
                    // generic message.
                    if (textId == 0) {
                        callback.onAuthenticated()
                    } else {
                        AuthenticatorErrorContainer.error = "Error reading Samsung fingerprint"
                        callback.onFailed()
                    }
                }

                override fun onDismiss() {
                    started = false
                }
            }
        )
        // Set only after startListening returns, so a SpassLockedException thrown from it leaves
        // started false.
        started = true
    }
}
