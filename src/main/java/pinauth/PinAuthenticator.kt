/*
 * Runs PIN registration and verification by showing a PinFragment in the calling activity, then
 * reports the fragment's outcome back as an integer result. runVerify or runRegister stores the
 * callback in the shared asmCallback field and adds the fragment. The AuthenticatorListener2
 * methods later report cancel, success or failure through that stored callback. Because the object
 * is a singleton, a second run replaces the callback of one that is still pending.
 */
package pinauth

import secureauth.android.token.R
import android.app.Activity
import android.app.FragmentTransaction
import android.content.Context
import com.bravora.accepttobaseauthenticator.authenticator.BaseAuthenticator
import com.bravora.accepttobaseauthenticator.enums.UserVerify
import com.bravora.accepttobaseauthenticator.utils.AuthenticatorErrorContainer
import com.bravora.accepttobaseauthenticator.utils.BasePreferences
import com.bravora.accepttofidocore.util.UAFCallback
import app.pin.PinFragment
import app.pin.PinFragment.Stage
import events.AuthenticatorListener2
import pin.PinPreferences

object PinAuthenticator : BaseAuthenticator() , AuthenticatorListener2 {

    /**
     * Set by each run call, so a listener method called before any run throws, because this
     * lateinit property is still uninitialized.
     */
    private lateinit var asmCallback: UAFCallback<Int>

    override fun getUAuthPrefsKey(): String {
        return "pinUAuthPrivateKey"
    }

    override fun getPrefs(context: Context): BasePreferences {
        return PinPreferences(context)
    }

    /**
     * Returns true for any activity, without checking the device.
     */
    override fun isAvailable(context: Activity): Boolean {
        return true
    }

    override fun hasSettings(): Boolean {
        return false
    }

    override fun runVerify(context: Activity, callback: UAFCallback<Int>){
        asmCallback = callback
        showFragment(context, Stage.VERIFY)
    }

    override fun runRegister(context: Activity, callback: UAFCallback<Int>) {
        asmCallback = callback
        showFragment(context, Stage.REGISTER)
    }

    override fun isUserEnrolled(): Boolean {
        return true
    }

    override fun getUserVerification(): Long {
        return UserVerify.USER_VERIFY_PASSCODE.id
    }

    override fun getAuthenticatorTitle(): String {
        return "Acceptto PIN"
    }

    override fun getAuthenticatorDescription(): String {
        return "Acceptto's PIN authenticator"
    }

    override fun getAaid(): String {
        return "0023#0002"
    }

    override fun onAuthenticationCancel() {
        // Results follow BaseAsm.processRegisterVerifyResult: RESULT_FIRST_USER goes on, RESULT_CANCELED cancels, -1 fails.
        asmCallback.onResponse(Activity.RESULT_CANCELED)
    }

    override fun onAuthenticationSuccess() {
        asmCallback.onResponse(Activity.RESULT_FIRST_USER)
    }

    override fun onAuthenticationFailure(error: String) {
        // The message is stored in the shared container before -1 is sent, so code running inside
        // the callback can already read it.
        AuthenticatorErrorContainer.error = error
        asmCallback.onResponse(-1)
    }

    private fun showFragment(activity: Activity, stage: Stage){
        val fragment = PinFragment()
        // The stage is set before the transaction, so the fragment holds it by the time it is
        // attached.
        fragment.setStage(stage)
        commitFragment(activity, fragment)
    }

    private fun commitFragment(activity: Activity, fragment: PinFragment){
        // The activity must hold the R.id.pin_fragment_container view; commit() attaches
        // the fragment later, not at once.
        val transaction: FragmentTransaction = activity.fragmentManager.beginTransaction()
        transaction.add(R.id.pin_fragment_container, fragment)
        transaction.commit()
    }
}
