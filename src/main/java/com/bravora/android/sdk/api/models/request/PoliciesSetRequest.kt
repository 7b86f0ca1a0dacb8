/*
 * Pairs an application id with a parameters string, both serialized under snake_case keys.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

class PoliciesSetRequest(@SerializedName("application_id") var applicationId: String, @SerializedName("parameters") var parameters: String)
