/*
 * Maps user status strings from JSON to enum constants for Gson.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

enum class UserStatus(val type: String) {
    /**
     * Gson writes FINISHED as LOCKED but reads either LOCKED or finished, so its JSON name differs
     * from type.
     */
    @SerializedName(alternate = ["finished"], value = "LOCKED")
    FINISHED("FINISHED"),

    @SerializedName("waiting_for_email_confirm")
    WAITING_FOR_EMAIL("waiting_for_email_confirm"),

    @SerializedName("waiting_for_mobile_confirm")
    WAITING_FOR_MOBILE_PHONE("waiting_for_mobile_confirm"),

    @SerializedName("waiting_for_security_questions")
    WAITING_FOR_SECURITY_QUESTIONS("waiting_for_security_questions"),

    /**
     * With no SerializedName, Gson matches this constant by the name UNKNOWN.
     */
    UNKNOWN("unknown")
}
