package com.bravora.accepttofidocore.util

import android.content.Context

/**
 * Client settings kept in the "Preferences" shared preferences of the application context.
 */
object Preferences {
    /**
     * This throws until ApplicationContextProvider.setContext has run, because of the !!.
     */
    private fun prefs() = ApplicationContextProvider.getContext()!!
        .getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getSettingsParam(key: String): String = prefs().getString(key, "") ?: ""

    @JvmStatic
    fun setSettingsParam(key: String, value: String) {
        prefs().edit().putString(key, value).apply()
    }
}
