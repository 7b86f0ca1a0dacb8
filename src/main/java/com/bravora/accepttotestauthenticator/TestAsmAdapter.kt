package com.bravora.accepttotestauthenticator

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.bravora.accepttobaseauthenticator.asm.BaseAsm
import com.bravora.accepttobaseauthenticator.asm.BaseAsmAdapter
import com.bravora.accepttobaseauthenticator.authenticator.BaseAuthenticator
import com.bravora.accepttobaseauthenticator.enums.UserVerify
import com.bravora.accepttobaseauthenticator.utils.BaseDatabaseHelper
import com.bravora.accepttobaseauthenticator.utils.BasePreferences
import com.bravora.accepttofidocore.util.UAFCallback

/**
 * The test authenticator: user presence only, so registration and verification go on without
 * asking the user anything.
 */
@Keep
class TestAsmAdapter : BaseAsmAdapter() {
    /**
     * Each getter returns the same singleton, so every adapter instance shares them.
     */
    override val asm: BaseAsm get() = TestAsm
    override val authenticator: BaseAuthenticator get() = TestAuthenticator
}

/**
 * The test module keeps a prefs file and a table of its own, and their names must differ from
 * other modules'.
 */
private class TestPreferences(context: Context) : BasePreferences(context) {
    override fun getPrefsName(): String = "AccepttoTestPrefs"
}

private class TestDatabaseHelper(context: Context) : BaseDatabaseHelper(context) {
    override fun getTableName(): String = "Test"
}

private object TestAsm : BaseAsm() {
    /**
     * Each call builds a new preferences wrapper on the communicator's context.
     */
    override fun getPrefs(): BasePreferences = TestPreferences(asmCommunicator.context)
    override fun getDatabaseHelper(context: Context): BaseDatabaseHelper = TestDatabaseHelper(context)
    override fun getASMTokenPrefsKey(): String = "testAsmToken"
    override fun getASMTokenAlias(): String = "testAsmTokenAlias"
}

private object TestAuthenticator : BaseAuthenticator() {
    override fun getUAuthPrefsKey(): String = "testUAuthPrivateKey"
    override fun getPrefs(context: Context): BasePreferences = TestPreferences(context)
    /**
     * It is always available and enrolled, so it is never skipped for lack of setup.
     */
    override fun isAvailable(context: Activity): Boolean = true
    override fun hasSettings(): Boolean = false
    /**
     * RESULT_FIRST_USER is the go-on code, so both steps pass at once without prompting the user.
     */
    override fun runVerify(context: Activity, callback: UAFCallback<Int>) = callback.onResponse(Activity.RESULT_FIRST_USER)
    override fun runRegister(context: Activity, callback: UAFCallback<Int>) = callback.onResponse(Activity.RESULT_FIRST_USER)
    override fun isUserEnrolled(): Boolean = true
    /**
     * Presence only (0x01), which matches the silent verify and register above.
     */
    override fun getUserVerification(): Long = UserVerify.USER_VERIFY_PRESENCE.id
    override fun getAuthenticatorTitle(): String = "Acceptto Test"
    override fun getAuthenticatorDescription(): String = "Acceptto's test authenticator"
    /**
     * This AAID has to stay distinct from every other authenticator's AAID.
     */
    override fun getAaid(): String = "0023#0003"
}
