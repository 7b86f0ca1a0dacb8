/*
 * Gives the base preferences class the store name AccepttoPINPrefs.
 */
package pin

import android.content.Context
import com.bravora.accepttobaseauthenticator.utils.BasePreferences

class PinPreferences(context: Context) : BasePreferences(context) {

    override fun getPrefsName(): String = "AccepttoPINPrefs"
}
