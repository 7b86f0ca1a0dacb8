/*
 * Wraps the PolicyOptions found under the JSON key policies, exposed as policyOptions and null
 * unless set.
 */
package com.bravora.android.sdk.api.models.response

import com.bravora.android.sdk.api.models.PolicyOptions
import com.google.gson.annotations.SerializedName

data class PoliciesResponse(
		@SerializedName("policies")
		var policyOptions: PolicyOptions? = null
) : BaseResponse() {
	override fun toString(): String {
		return "PoliciesResponse(policyOptions=$policyOptions)"
	}
}
