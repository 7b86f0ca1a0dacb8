/*
 * Holds an out-of-band request for Gson under snake_case keys; the security question id and
 * challenge response may be null.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class OutOfBandRequest(val channel: String, @SerializedName("pairing_uid") val pairingUid: String, @SerializedName("identity_verification_method") val mode: String, @SerializedName("security_question_id") val securityQuestionId: String?, @SerializedName("challenge_response") val challengeResponse: String?): BaseRequest()
