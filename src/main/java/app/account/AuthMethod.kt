/*
 * Lists the authentication methods as enum constants, each holding its lowercase wire string in
 * value; Gson reads and writes those same strings through the SerializedName annotations.
 */
package app.account

import com.google.gson.annotations.SerializedName

enum class AuthMethod(val value: String) {
    @SerializedName("fido_push") FIDO_PUSH("fido_push"),
    @SerializedName("push") PUSH("push"),
    @SerializedName("sms") SMS("sms"),
    @SerializedName("call") CALL("call"),
    @SerializedName("email") EMAIL("email"),
    @SerializedName("totp") TOTP("totp"),
    @SerializedName("security_key") SECURITY_KEY("security_key"),
    @SerializedName("policy") POLICY("policy"),
    @SerializedName("static_pin") STATIC_PIN("static_pin"),
    @SerializedName("security_question") SECURITY_QUESTION("security_question"),
    @SerializedName("external_oob") EXTERNAL_OOB("external_oob"),
    @SerializedName("symbol_push") SYMBOL_PUSH("symbol_push"),
    /**
     * Without a SerializedName annotation, Gson matches this constant by its name UNKNOWN, not by
     * its value string.
     */
    UNKNOWN("unknown"),
}
