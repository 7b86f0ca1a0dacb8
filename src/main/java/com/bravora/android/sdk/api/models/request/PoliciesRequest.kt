/*
 * Wraps one application id, which Gson writes under the key application_id.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class PoliciesRequest(@SerializedName("application_id") var applicationId: String)
