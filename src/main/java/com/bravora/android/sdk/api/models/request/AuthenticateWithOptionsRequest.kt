/*
 * Carries message, type, email, uid and secret, plus the inherited response format.
 */
package com.bravora.android.sdk.api.models.request

data class AuthenticateWithOptionsRequest (
    val message: String,
    val type: String,
    val email: String,
    val uid: String,
    val secret: String,
) : BaseRequest()
