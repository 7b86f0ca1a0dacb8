package pin

import android.content.Context
import com.bravora.accepttobaseauthenticator.utils.BasePreferences

class PinPreferences(context: Context) : BasePreferences(context) {

    override val prefsName: String
        get() = "AccepttoPINPrefs"
}
