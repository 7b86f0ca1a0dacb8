/*
 * Fingerprint authenticator for the UAF base framework: runRegister and runVerify store the
 * caller's callback and show a non-cancelable FingerprintDialog in the matching stage. The notify
 * methods pass a result code to that stored callback, so they only work after a run call has set
 * it. isAvailable checks for enrolled fingerprints and, on devices where Spass is supported, also
 * accepts an enabled Spass tracker.
 */
package app.fingerprint

import android.app.Activity
import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import app.fingerprint2.FingerprintPreferences
import com.bravora.accepttobaseauthenticator.authenticator.BaseAuthenticator
import com.bravora.accepttobaseauthenticator.enums.UserVerify
import com.bravora.accepttobaseauthenticator.utils.BasePreferences
import com.bravora.accepttofidocore.util.UAFCallback
import app.device.FingerprintAvailability
import fingerprint.ui.FingerprintDialog
import app.spass.SpassAttemptTracker

object FingerprintAuthenticator : BaseAuthenticator() {

    /**
     * Holds only the latest callback, so a second run call before a notify replaces it. Calling a
     * notify method before any run call throws, because this lateinit property is still unset.
     */
    private lateinit var asmCallback: UAFCallback<Int>

    private fun showFingerprintDialog(activity: Activity, stage: FingerprintDialog.Stage) {
        FingerprintDialog().apply {
            setStage(stage)
            // Back press and outside taps cannot dismiss the dialog, so it can only be closed
            // through its own controls.
            isCancelable = false
            show(activity.fragmentManager, "fingerprintFragment")
        }
    }

    private fun isFingerprintAvailable(activity: Activity): Boolean {
        return FingerprintManagerCompat.from(activity).hasEnrolledFingerprints()
    }

    fun notifySuccess() {
        // Results follow BaseAsm.processRegisterVerifyResult: RESULT_FIRST_USER goes on, RESULT_CANCELED cancels, -1 fails.
        asmCallback.onResponse(Activity.RESULT_FIRST_USER)
    }

    fun notifyFailure() {
        // The three codes stay distinct: RESULT_FIRST_USER is 1, RESULT_CANCELED is 0 and failure
        // is -1.
        asmCallback.onResponse(-1)
    }

    fun notifyCancelled() {
        asmCallback.onResponse(Activity.RESULT_CANCELED)
    }

    override fun getPrefs(context: Context): BasePreferences {
        return FingerprintPreferences(context)
    }

    override fun getAaid(): String = "0023#0001"
    override fun getAuthenticatorTitle(): String = "Acceptto Fingerprint"
    override fun getAuthenticatorDescription(): String = "Veridex's Fingerprint authenticator"
    override fun getUAuthPrefsKey(): String = "uAuthPrivateKey"
    override fun getUserVerification(): Long = UserVerify.USER_VERIFY_FINGERPRINT.id

    override fun hasSettings(): Boolean {
        return false
    }

    override fun isAvailable(activity: Activity): Boolean {
        // With Spass support, either an enrolled fingerprint or an enabled Spass tracker is
        // enough. Because || short-circuits, the tracker is only built and refreshed when no
        // fingerprint is enrolled.
        return if (FingerprintAvailability.isSpassSupported()) {
            isFingerprintAvailable(activity) ||
                    SpassAttemptTracker().apply {
                        refresh(activity)
                    }.isEnabled(0)
        } else {
            isFingerprintAvailable(activity)
        }
    }

    /**
     * Always true, so enrollment is not checked here; isAvailable is where enrolled fingerprints
     * are checked.
     */
    override fun isUserEnrolled(): Boolean {
        return true
    }

    override fun runRegister(activity: Activity, callback: UAFCallback<Int>) {
        asmCallback = callback
        showFingerprintDialog(activity, FingerprintDialog.Stage.REGISTER)
    }

    override fun runVerify(activity: Activity, callback: UAFCallback<Int>) {
        asmCallback = callback
        showFingerprintDialog(activity, FingerprintDialog.Stage.VERIFY)
    }
}
