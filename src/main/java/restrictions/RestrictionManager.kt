package restrictions

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle

/**
 * The app's managed configuration (app restrictions) as set by the device's MDM.
 */
class RestrictionManager(context: Context) {

    /**
     * Nullable cast: the service can be absent, and then every read falls back to an empty Bundle.
     */
    private val restrictionsManager =
        context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager?

    /** Re-read on each access so a configuration pushed while the app runs is seen. */
    val restrictions: Bundle
        get() = restrictionsManager?.applicationRestrictions ?: Bundle()

    val helpdeskEmail: String?
        get() = restrictions.getString(KEY_HELPDESK_EMAIL)

    /**
     * Null when the MDM has not set a server URL.
     */
    fun getServerUrl(): String? = restrictions.getString(KEY_SERVER_URL)

    companion object {
        const val KEY_SERVER_URL = "server_url"
        const val KEY_HELPDESK_EMAIL = "helpdesk_email"
    }
}
