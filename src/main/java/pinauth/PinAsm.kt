/*
 * Supplies the PIN-specific parts that this BaseAsm singleton works with: fresh PIN preference and
 * database helpers, plus a fixed token alias and preferences key.
 */
package pinauth

import com.bravora.accepttobaseauthenticator.asm.BaseAsm
import com.bravora.accepttobaseauthenticator.utils.BaseDatabaseHelper
import com.bravora.accepttobaseauthenticator.utils.BasePreferences
import android.content.Context
import pin.PinDatabaseHelper
import pin.PinPreferences

object PinAsm : BaseAsm() {
    /**
     * Builds a new PinPreferences from asmCommunicator's context on every call, rather than
     * keeping one.
     */
    override fun getPrefs(): BasePreferences {
        return PinPreferences(asmCommunicator.context)
    }

    override fun getDatabaseHelper(context: Context): BaseDatabaseHelper {
        return PinDatabaseHelper(context)
    }

    private val prefsKey = "pinAsmToken"
    private val tokenAlias = "i9whfneiqwne89huwe"

    override fun getASMTokenAlias(): String {
        return tokenAlias
    }

    override fun getASMTokenPrefsKey(): String {
        return prefsKey
    }
}
