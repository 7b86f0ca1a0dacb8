/*
 * Builds a signed request from any payload. The payload is serialized to JSON by Gson, read back
 * as a claims map, and signed with a key taken from the account that SdkFacade resolves. The
 * result pairs the sign status with an AccepttoSecureJwtRequest, which is present only when
 * signing succeeds, so callers should check the status before using the request.
 */
package com.bravora.android.sdk.api.models.internal

import app.account.SdkFacade
import app.logging.ErrorHandler
import auth.ItsMeApi
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import keystore.KeyStoreManager
import app.json.JsonParser

data class SecureJwtRequest(val jwtTokenResponseStatus: KeyStoreManager.SignResult, val request: AccepttoSecureJwtRequest? = null) {
    companion object {
        fun <T : Any?> build(itsMeError: ItsMeError, account: ItsMeAccount? = null, deviceId: String? = null, preRequestContent: T?): SecureJwtRequest {
            // Null content returns a Failure status with no request, before any account lookup.
            if (preRequestContent == null) {
                return SecureJwtRequest(jwtTokenResponseStatus = KeyStoreManager.SignResult.Failure(Exception("preRequestContent is null")))
            }
            val api: ItsMeApi = SdkFacade.getStrategy(account)

            val json = Gson().toJson(preRequestContent)

            try {
                // Logging the payload is best effort, so any exception it throws is swallowed and
                // signing still goes ahead.
                ErrorHandler.logError(ItsMeError(errorCodeId = "-0125", message = JsonParser.toJsonString(preRequestContent)))
            } catch (_: Exception) {
                // ignore
            }

            val map = HashMap<String, Any>()
            val gson = GsonBuilder().create()
            val claims = gson.fromJson(json, map::class.java)
            // Secure accounts sign with secureAccountKey and all others with accountKey.
            val signingKey = if (api.account.isSecure()) api.account.secureAccountKey else api.account.accountKey

            val jwtTokenResponse = KeyStoreManager.signClaims(itsMeError, signingKey, claims)
            if (jwtTokenResponse is KeyStoreManager.SignResult.Success) {
                return SecureJwtRequest(jwtTokenResponseStatus = jwtTokenResponse, request = AccepttoSecureJwtRequest(pairingUid = api.account.pairingUId, content = jwtTokenResponse.signedJws, deviceId = deviceId, itsMeError = itsMeError))
            }

            return SecureJwtRequest(jwtTokenResponseStatus = jwtTokenResponse)
        }
    }
}
