/*
 * Shows a fingerprint prompt dialog, picks an authentication helper, displays registration or
 * verification text, and reports the outcome. onCreateView inflates the layout, binds the views,
 * builds the helper and applies the stage text. onResume starts scanning and onPause cancels it,
 * so authentication runs only while the dialog is in the foreground. Helper callbacks and the
 * cancel button report through static FingerprintAuthenticator notifications and then dismiss the
 * dialog. setStage must be called before the view is created, or the default stage's text is
 * shown.
 */
package fingerprint.ui

import android.app.DialogFragment
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.bravora.accepttobaseauthenticator.interfaces.AuthenticatorListener
import com.bravora.accepttobaseauthenticator.utils.AuthenticatorErrorContainer
import com.bravora.accepttofidocore.exceptions.UAFException
import app.fingerprint.FingerprintAuthenticator
import app.fingerprint2.FingerprintAuthCallback
import app.fingerprint2.SamsungFingerprintAuthenticator
import app.biometric.AuthenticationCallback
import app.biometric.FingerprintAuthHelper
import secureauth.android.token.R

class FingerprintDialog : DialogFragment(), AuthenticationCallback, View.OnClickListener {
    private lateinit var cancelButton: Button
    private lateinit var fingerprintStatus: TextView
    private lateinit var fingerprintDescription: TextView
    private lateinit var mHelper: FingerprintAuthHelper
    private lateinit var authenticatorListener: AuthenticatorListener
    /**
     * Defaults to REGISTER and is read only by applyStage, so calling setStage after the view
     * exists leaves the displayed text unchanged.
     */
    private var stage = Stage.REGISTER

    enum class Stage {
        REGISTER,
        VERIFY
    }

    private fun bindViews(view: View) {
        cancelButton = view.findViewById(R.id.cancel_button)
        fingerprintDescription = view.findViewById(R.id.fingerprint_description)
        fingerprintStatus = view.findViewById(R.id.fingerprint_status)
    }

    private fun isFingerprintHardwareDetected(): Boolean {
        val fingerprintManager = activity.getSystemService(FingerprintManager::class.java)
        // A null manager, meaning no fingerprint service is available, counts the same as no
        // hardware.
        return fingerprintManager?.isHardwareDetected == true
    }

    private fun showRegisterText() {
        dialog.setTitle(R.string.acceptto_fingerprint_register_title)
        fingerprintDescription.setText(R.string.acceptto_fingerprint_register_description)
        fingerprintStatus.setText(R.string.acceptto_fingerprint_register_hint)
    }

    private fun showVerifyText() {
        dialog.setTitle(R.string.acceptto_fingerprint_verify_title)
        fingerprintDescription.setText(R.string.acceptto_fingerprint_verify_description)
        fingerprintStatus.setText(R.string.acceptto_fingerprint_verify_hint)
    }

    // Uses the system fingerprint manager when hardware is detected, otherwise the fallback helper.
    private fun initHelper() {
        if(isFingerprintHardwareDetected()) {
            val activity = activity
            val fingerprintManager = activity.getSystemService(FingerprintManager::class.java)
            mHelper = FingerprintAuthCallback(activity, fingerprintManager, this)
        } else {
            val applicationContext = activity.applicationContext
            mHelper = SamsungFingerprintAuthenticator(applicationContext,this)
        }
    }

    private fun applyStage() {
        when(stage) {
            Stage.REGISTER -> showRegisterText()
            Stage.VERIFY -> showVerifyText()
        }
    }

    override fun onAuthenticated() {
        // The host listener is told first, then the dialog closes, and only then does the static
        // success notification fire.
        authenticatorListener.onAuthenticatorEvent()
        dismiss()
        FingerprintAuthenticator.notifySuccess()
    }

    override fun onFailed() {
        dismiss()
        FingerprintAuthenticator.notifyFailure()
    }

    fun setStage(stage: Stage) {
        this.stage = stage
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host Context must implement AuthenticatorListener, or this cast throws
        // ClassCastException when the dialog attaches.
        authenticatorListener = context as AuthenticatorListener
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.cancel_button) {
            // The error text is stored in the shared container before cancellation is announced,
            // so anything reacting to the notification can read it.
            AuthenticatorErrorContainer.error = "Authentication Canceled"
            FingerprintAuthenticator.notifyCancelled()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the fragment and its helper across configuration changes
        // instead of rebuilding them.
        retainInstance = true
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This is a generic title that applyStage replaces with the stage title when setup
        // succeeds.
        dialog.setTitle("Fingerprint Authentication")
        val view = inflater.inflate(R.layout.fragment_fingerprint_dialog, container, false)

        bindViews(view)

        cancelButton.setOnClickListener(this)

        // If helper construction throws UAFException, failure is reported, the dialog is dismissed
        // and null is returned, so there is no content view. mHelper may then stay uninitialized,
        // which is why the lifecycle methods check it.
        try {
            initHelper()
            applyStage()
            return view
        } catch (uafException: UAFException) {
            FingerprintAuthenticator.notifyFailure()
            dismiss()

            return null
        }
    }

    override fun onPause() {
        super.onPause()
        // This stops any scan in progress when the dialog leaves the foreground. The helper is
        // kept, and onResume restarts it.
        if (::mHelper.isInitialized) mHelper.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Authentication restarts on every resume, including after a pause.
        if (::mHelper.isInitialized) mHelper.authenticate()
    }
}
