/*
 * Runs one fingerprint check through the platform FingerprintManager and turns the outcome into
 * onAuthenticated or onFailed on the supplied callback. authenticate checks for enrolled
 * fingerprints, then for the permission, and stores a text reason in AuthenticatorErrorContainer
 * before failing. Otherwise it starts the scan with a new CancellationSignal. cancel sets a flag
 * so that the error the framework sends after cancellation is not reported as a failure.
 */
package app.fingerprint2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bravora.accepttobaseauthenticator.utils.AuthenticatorErrorContainer
import app.logging.Logger
import app.biometric.AuthenticationCallback
import app.biometric.FingerprintAuthHelper

class FingerprintAuthCallback(
    private val context: Context,
    private val fingerprintManager: FingerprintManager,
    private val callback: AuthenticationCallback
) :
    FingerprintManager.AuthenticationCallback(), FingerprintAuthHelper {
    /**
     * Created on every authenticate call and cleared by cancel, so a second cancel does nothing.
     */
    private var cancellationSignal: CancellationSignal? = null
    private var cancelled: Boolean = false
    override fun cancel() {
        if (cancellationSignal != null) {
            cancelled = true
            cancellationSignal?.cancel()
            cancellationSignal = null
        }
    }

    override fun authenticate() {
        cancellationSignal = CancellationSignal()
        cancelled = false
        val error = when {
            // Enrollment is checked before permission, so a device lacking both reports the
            // enrollment message.
            !fingerprintManager.hasEnrolledFingerprints() -> "No fingerprints registered on device".let {
                Logger.log(it)
                it
            }
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.USE_FINGERPRINT
            ) != PackageManager.PERMISSION_GRANTED -> "Fingerprint permission not allowed".let {
                Logger.log(it)
                it
            }
            else -> {
                // No crypto object is passed, so success only shows that a fingerprint matched;
                // the return skips the error path below.
                fingerprintManager.authenticate(null, cancellationSignal, 0, this, null)
                return
            }
        }
        AuthenticatorErrorContainer.error = error
        callback.onFailed()
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        // After cancel the framework reports a cancellation error, and this flag keeps that error
        // from becoming a failure.
        if (!cancelled) {
            Logger.log("Authentication error\n" + errString)
            AuthenticatorErrorContainer.error = "Authentication error\n" + errString
            callback.onFailed()
        }

    }

    /**
     * Called for each unrecognised finger while the scan keeps running, so the callback can
     * receive onFailed several times in one session.
     */
    override fun onAuthenticationFailed() {
        Logger.log("Fingerprint not recognized")
        AuthenticatorErrorContainer.error = "Fingerprint not recognized"
        callback.onFailed()
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
        val message = "Authentication help\n" + helpString
        // Help hints are only shown to the user and neither end nor fail the attempt.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        callback.onAuthenticated()
    }
}
