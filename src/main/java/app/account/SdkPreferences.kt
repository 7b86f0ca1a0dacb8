/*
 * Reads and writes two SharedPreferences files: "sdk_settings" for ordinary values and
 * "sdk_persist" for strings that clear leaves untouched. Both are opened when the object is first
 * used, so SdkManager.context must already be set.
 */
package app.account

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.json.JsonParser

object SdkPreferences {
  private val pref = SdkManager.context.getSharedPreferences("sdk_settings", MODE_PRIVATE)
  private val prefPersist = SdkManager.context.getSharedPreferences("sdk_persist", MODE_PRIVATE)
  /**
   * Shared by clear and the remove methods; put and putPersistString use their own local editor.
   */
  private lateinit var editor: SharedPreferences.Editor

  fun clear() {
    editor = pref.edit()
    editor.clear()
    editor.apply()
  }

  fun getBoolean(key: String?): Boolean {
    return pref.getBoolean(key, false)
  }

  fun getLong(key: String?): Long {
    return pref.getLong(key, 0L)
  }

  fun getPersistString(key: String?): String? {
    return prefPersist.getString(key, null)
  }

  fun getString(key: String?): String? {
    return pref.getString(key, null)
  }

  fun getStringOrDefault(key: String?, defaultValue: String): String {
    return pref.getString(key, defaultValue) ?: defaultValue
  }

  fun put(key: String, value: Any, immediately: Boolean = false) {
    val editor = pref.edit()
    // Int is matched before Long, so put(key, 5) stores an Int that getLong cannot read back; pass
    // 5L instead.
    when (value) {
      is String -> editor.putString(key, value)
      is Int -> editor.putInt(key, value)
      is Boolean -> editor.putBoolean(key, value)
      is Float -> editor.putFloat(key, value)
      is Long -> editor.putLong(key, value)
      // Other types are stored as JSON
      else -> editor.putString(key, JsonParser.toJson(value))
    }
    // commit writes synchronously before returning, while apply queues the write in the
    // background.
    if (immediately) editor.commit()
    else editor.apply()
  }

  fun putPersistString(key: String?, value: String?) {
    val editor = prefPersist.edit()
    editor.putString(key, value)
    // Persistent strings are always written synchronously.
    editor.commit()
  }

  fun removeKeys(vararg keys: String) {
    editor = pref.edit()
    for (key in keys) editor.remove(key)
    editor.apply()
  }

  fun removePersistKeys(vararg keys: String) {
    editor = prefPersist.edit()
    for (key in keys) editor.remove(key)
    editor.apply()
  }
}
