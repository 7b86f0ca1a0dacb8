/*
 * Stores the PIN length limits in PinPreferences under two keys, opening a new PinPreferences on
 * each call. Each setter reads the other limit first and throws instead of storing a conflicting
 * value.
 */
package com.bravora.accepttopinauthenticator.utils

import android.content.Context
import androidx.annotation.Keep
import pin.PinPreferences

@Keep
object PinSettings {

    private const val maxLengthPrefsKey = "pinMaxLength"
    private const val minLengthPrefsKey = "pinMinLength"

    fun getMaxLength(context: Context): Int = PinPreferences(context).getInt(maxLengthPrefsKey)

    fun getMinLength(context: Context): Int {
        val minLength = PinPreferences(context).getInt(minLengthPrefsKey)
        // Any stored value below 1, such as 0 or -2, yields the default of 4.
        return if (minLength < 1) 4 else minLength
    }

    fun setMaxLength(context: Context, length: Int) {
        // For example, with a minimum of 4, a length of 3 throws and 4 is stored.
        if (getMinLength(context) > 0 && length < getMinLength(context)) throw RuntimeException("Cannot set PIN maximum length to value less than PIN minimum length")
        PinPreferences(context).setInt(maxLengthPrefsKey, length)
    }

    fun setMinLength(context: Context, length: Int) {
        val max = getMaxLength(context)
        // A stored max below 1 imposes no limit; otherwise max 6 rejects a min of 7 but accepts 6.
        if (max in 1..(length - 1)) throw RuntimeException("Cannot set PIN minimum length to value greater than PIN maximum length")
        PinPreferences(context).setInt(minLengthPrefsKey, length)
    }

}
