/*
 * Holds one mutable error string for the whole process, null until some code sets it.
 */
package com.bravora.accepttobaseauthenticator.utils

import androidx.annotation.Keep

@Keep
object AuthenticatorErrorContainer {
    var error: String? = null
}
