/*
 * Decodes NO_WRAP Base64 into a String; if decoding throws, it logs the input and returns an empty
 * string.
 */
package app.utils

import android.util.Base64
import app.logging.Logger

fun decodeBase64(value: String) =
    try {
        val decoded = String(Base64.decode(value, Base64.NO_WRAP))
        decoded
    } catch (e: Exception) {
        //text is not base64
        Logger.debug("Not base64: $value")
        ""
    }
