/*
 * Request body that holds a pairing UID, a signed JWS content string and a device id, each
 * serialized under a snake_case name. The secondary constructor fills content by turning the
 * payload object into a JSON claims map and signing it with the key under the given alias. It
 * never sets deviceId.
 */
package com.bravora.android.sdk.api.models.request

import com.bravora.android.sdk.api.errors.ItsMeError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import keystore.KeyStoreManager
import app.logging.ErrorHandler
import app.json.JsonParser

data class AccepttoJwtRequest<T>(
    /**
     * The Pairing UID of the paired user
     */
    @SerializedName("pairing_uid")
    var pairing_uid: String?=null,
    /**
     * The SignedJws data.
     * Signed JWS - JWT self (header.payload)
     */
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("device_id")
    var deviceId: String? = null
        ) : BaseRequest() {
            constructor(itsMeError: ItsMeError, pairingUid: String?, alias: String, obj: T?): this(pairingUid) {
                // A null payload leaves content null instead of failing.
                if (null != obj) {
                    val json = Gson().toJson(obj)

                    try {
                        ErrorHandler.logError(ItsMeError(errorCodeId = "-0125", message = JsonParser.toJsonString(obj)))
                    } catch (_: Exception) {
                        // ignore
                    }

                    val map = HashMap<String, Any>()
                    val gson = GsonBuilder().create()
                    // The JSON round trip turns the payload into a claims map keyed by its
                    // serialized field names.
                    val claims = gson.fromJson(json, map::class.java)
                    val jwtTokenResponse = KeyStoreManager.signClaims(itsMeError, alias, claims)
                    // Sign failures and missing authentication rethrow their exception, so
                    // construction fails instead of giving a request with empty content.
                    when (jwtTokenResponse) {
                        is KeyStoreManager.SignResult.Success -> {
                            this.content = jwtTokenResponse.signedJws
                        }
                        is KeyStoreManager.SignResult.NotAuthenticated -> {
                            throw jwtTokenResponse.exception
                        }
                        is KeyStoreManager.SignResult.Failure -> {
                            throw jwtTokenResponse.exception
                        }
                    }
                }
            }
        }
