package secureauth.android.token.repository

import android.content.Context
import android.content.SharedPreferences

/**
 * Class that handles all interaction with WearPreferences.
 */
class WearPreferences private constructor(context: Context) {

    private val sp: SharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Saves DataMap version.
     */
    fun saveDataVersion(version: Long) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after saving already sees the new version.
        sp.edit().putLong(KEY_DATA_VERSION, version).apply()
    }

    /**
     * Retrieves DataMap version.
     */
    fun getDataVersion(): Long {
        // Returns -1 when no version has been saved yet, for example on first launch, so callers
        // can tell "never synced" from a real version.
        return sp.getLong(KEY_DATA_VERSION, LONG_NO_VALUE)
    }

    companion object {

        /**
         * Returns a new WearPreferences instance.
         */
        fun getInstance(context: Context): WearPreferences {
            // Each call builds a new wrapper, but all wrappers read the same "sp_wear" file, so
            // they always see the same values.
            return WearPreferences(context)
        }

        // Long value indicating that preference has no value
        private const val LONG_NO_VALUE = -1L

        // Key-Value pairs used to identify accounts data version
        private const val KEY_DATA_VERSION = "data_version"

        // SharedPreferences name
        private const val SP_NAME = "sp_wear"
    }

}
