/*
 * Holds the mobile phone number, sent under the key mobile_phone_number.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class SetPhoneNumberRequest(@SerializedName("mobile_phone_number") var mobilePhoneNumber: String)
