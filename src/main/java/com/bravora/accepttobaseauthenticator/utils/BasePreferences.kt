/*
 * Wraps one private SharedPreferences file, named by the subclass, with int and string getters and
 * setters; each call looks the file up again.
 */
package com.bravora.accepttobaseauthenticator.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

@Keep
abstract class BasePreferences(val context: Context) {
    abstract fun getPrefsName(): String

    private fun getPreferences(): SharedPreferences {
        return context.getSharedPreferences(getPrefsName(), 0)
    }

    /**
     * Missing keys read as -1 or as an empty string, so they look the same as stored ones; the
     * setters save with apply, which writes asynchronously.
     */
    fun getInt(key: String) : Int {
        return getPreferences().getInt(key, -1)
    }

    fun getString(key: String): String {
        return getPreferences().getString(key, "")!!
    }

    fun setInt(key: String, value: Int) {
        getPreferences().edit().putInt(key, value).apply()
    }

    fun setString(key: String, value: String) {
        getPreferences().edit().putString(key, value).apply()
    }
}
