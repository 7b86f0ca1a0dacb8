/*
 * Declares the calls between an authenticator module and its client: commands that take a request
 * string, info, verify and register steps tied to an Activity, and result or error strings sent
 * back.
 */
package com.bravora.accepttobaseauthenticator.interfaces

import android.app.Activity

import androidx.annotation.Keep

@Keep
interface ASMCommunicationModule {

    fun getInfoFromAuthenticator()

    val context: Activity

    fun invokeAuthenticatorDeregCommand(cmdRequest: String)

    fun invokeAuthenticatorSignCommand(cmdRequest: String)

    fun invokeAuthenticatorRegistrationCommand(cmdRequest: String)

    fun verifyWithAuthenticator(context: Activity)

    fun registerWithAuthenticator(context: Activity)

    fun sendResultToClient(result: String)

    fun sendErrorToClient(error: String)
}
