/*
 * Thin wrapper over one private SharedPreferences file named default_settings, shared by AppPrefs,
 * LocalPrefs and any direct callers. init must be called before any other member, because pref is
 * lateinit and touching it earlier throws UninitializedPropertyAccessException. Every write opens
 * an editor and ends with apply, so the change is seen by later reads at once while the disk write
 * happens in the background.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

object PrefsStore {

    private lateinit var pref: SharedPreferences
    /**
     * Shared editor reused by setPermissionFlag, clear and remove, while put uses its own local
     * editor instead.
     */
    private lateinit var editor: SharedPreferences.Editor

    fun init(context: Context) {
        pref = context.getSharedPreferences("default_settings", Context.MODE_PRIVATE)
    }

    // Values of unsupported types are silently ignored.
    fun put(key: String, value: Any) {
        val editor = pref.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
        }
        editor.apply()
    }

    fun getBoolean(key: String): Boolean {
        return pref.getBoolean(key, false)
    }

    fun getBooleanOrDefault(key: String, defaultValue: Boolean): Boolean {
        return pref.getBoolean(key, defaultValue)
    }

    fun getString(key: String): String? {
        return pref.getString(key, null)
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return pref.getInt(key, defaultValue)
    }

    fun getLong(key: String): Long {
        return pref.getLong(key, 0)
    }

    /**
     * Reads true for a permission never recorded, and setPermissionFlag stores under the raw
     * permission string with no prefix.
     */
    fun getPermissionFlag(permission: String): Boolean {
        return pref.getBoolean(permission, true)
    }

    fun setPermissionFlag(permission: String, isFirstTime: Boolean) {
        editor = pref.edit()
        editor.putBoolean(permission, isFirstTime)
        editor.apply()
    }

    fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? {
        return pref.getStringSet(key, defaultValue)
    }

    fun clear() {
        // Removes every key in the file, both LOCAL_PREF_ and PREF_ entries.
        editor = pref.edit()
        editor.clear()
        editor.apply()
    }

    fun remove(vararg keys: String) {
        // All removals go into one editor and are applied together.
        editor = pref.edit()
        for (key in keys) {
            editor.remove(key)
        }
        editor.apply()
    }
}
