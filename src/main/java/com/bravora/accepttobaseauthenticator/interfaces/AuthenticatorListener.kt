/*
 * Single no-argument callback that signals an authenticator event to whoever implements it.
 */
package com.bravora.accepttobaseauthenticator.interfaces

import androidx.annotation.Keep

@Keep
interface AuthenticatorListener {
    fun onAuthenticatorEvent()
}
