/*
 * Gives BasePreferences the name of the store for fingerprint preferences.
 */
package app.fingerprint2

import android.content.Context
import com.bravora.accepttobaseauthenticator.utils.BasePreferences

class FingerprintPreferences(context: Context) : BasePreferences(context) {
    override fun getPrefsName() = "AccepttoFingerprintPrefs"
}
