/*
 * Fingerprint-specific ASM built on BaseAsm: it supplies the fingerprint database helper and
 * preferences, plus the token alias and preferences key that BaseAsm uses for its ASM token.
 */
package app.fingerprint

import android.content.Context
import app.fingerprint2.FingerprintDatabaseHelper
import app.fingerprint2.FingerprintPreferences
import com.bravora.accepttobaseauthenticator.asm.BaseAsm
import com.bravora.accepttobaseauthenticator.utils.BaseDatabaseHelper
import com.bravora.accepttobaseauthenticator.utils.BasePreferences

object FingerprintAsm : BaseAsm() {

    override fun getDatabaseHelper(context: Context): BaseDatabaseHelper {
        return FingerprintDatabaseHelper(context)
    }

    /**
     * Unlike getDatabaseHelper, this takes no Context and reads it from asmCommunicator, so that
     * communicator must already hold a context when this is called.
     */
    override fun getPrefs(): BasePreferences {
        return FingerprintPreferences(asmCommunicator.context)
    }

    override fun getASMTokenAlias(): String {
        return "987qnehcfqyw9h"
    }

    override fun getASMTokenPrefsKey(): String {
        return "fingerprintAsmToken"
    }
}
