/*
 * Holds an error as a Parcelable value built up in layers. The first setCode fills code, the
 * second fills subCode, and any further values are appended to detail, so no call overwrites an
 * earlier one. getFormattedMessage renders these parts as parenthesised groups followed by
 * message, while toString shows only code and subCode. errorCode is a separate nullable field that
 * isKnownErrorCode checks against the codes in the private enum. writeToParcel and
 * createFromParcel move a marker int and five strings.
 */
package com.bravora.android.sdk.api.errors

import android.os.Parcel
import android.os.Parcelable

class ItsMeError() : Parcelable {

    private enum class ErrorCode2(val errorCode: String) {
        DEVICE_IS_NOT_ENABLED("device_is_not_enabled"),
        USER_NOT_VALID("user_not_valid"),
        INVALID_PUBLIC_KEYS("invalid_public_keys"),
        DEVICE_ID_OR_PARING_UID_REQUIRED("device_id_or_pairing_uid_required"),
        INVALID_PAIRING_UID("invalid_pairing_uid"),
        INVALID_DEVICE_ID("invalid_device_id")
    }

    enum class SignatureError(val errorCode: String){
        ERROR_QR_LOGIN_NEEDS_BIOMETRICS("secure_key_signature_required"),
        ERROR_SIGNATURE_EXPIRED("Signature has expired")
    }

    private var code: String=""
    var subCode: String=""
    private var detail: String=""
    /**
     * The renamed JVM accessors stop the property's generated getMessage/setMessage from clashing
     * with the explicit functions of the same names below.
     */
    @get:JvmName("messageText")
    @set:JvmName("messageText")
    var message: String=""
    /**
     * Example: code "E1", subCode blank and detail "a b" give "(E1)(a b) Failed" for message
     * "Failed". A blank code still prints "()".
     */
    fun getFormattedMessage(): String {
        val sb = StringBuilder("($code)")
        if (subCode.isNotBlank()) {
            sb.append("($subCode)")
        }
        if (detail.isNotBlank()) {
            sb.append("($detail)")
        }
        return "${sb.toString()} $message"
    }

    /**
     * The JvmName renames serve the same purpose as for message, avoiding a clash with
     * getErrorType and setErrorType.
     */
    @get:JvmName("errorTypeValue")
    @set:JvmName("errorTypeValue")
    var errorType: ErrorType = ErrorType.Default

    constructor(
        errorCodeId: String,
        errorType: ErrorType = ErrorType.Default,
        message: String = ""
    ) : this() {
        this.errorType = errorType
        // On a freshly built instance code is still blank, so this sets code directly.
        setCode(errorCodeId)
        this.message = message
    }


    fun getErrorType(): ErrorType {
        return errorType
    }

    fun getMessage(): String {
        return message
    }


    fun getCode(): String {
        return code
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getErrorCode2(): String? {
        return errorCode
    }
    fun isKnownErrorCode(): Boolean {

        // A null errorCode is compared as "", which matches no entry, so the result is false.
        return ErrorCode2.values().map { it.errorCode }.contains(errorCode ?: "")
    }


    /**
     * trim removes the leading space when detail was empty: "" becomes "x", then "x" becomes "x
     * y".
     */
    fun appendDetail(value: String) {
        detail += " $value"
        detail = detail.trim()
    }

    fun setSubCodeOrAppend(value: String) {
        if (subCode.isBlank()) {
            subCode = value
        } else {
            appendDetail(value)
        }
    }

    fun setErrorType(errorType: ErrorType) {
        this.errorType = errorType
    }

    fun setMessage(message: String) {
        this.message = message
    }

    /**
     * Example: setCode("A"), setCode("B") and setCode("C") leave code "A", subCode "B" and detail
     * "C".
     */
    fun setCode(value: String) {
        if (code.isBlank()) {
            code = value
        } else {
            setSubCodeOrAppend(value)
        }
    }

    /**
     * Only the setter is renamed, because setErrorCode below already has the default setter's JVM
     * signature.
     */
    @set:JvmName("errorCodeValue")
    var errorCode:String?=null

    fun setErrorCode( errorCode: String?){
        this.errorCode = errorCode
    }



    override fun toString(): String {
        val sb = StringBuilder("($code)")
        if (subCode.isNotBlank()) {
            sb.append("($subCode)")
        }
        return sb.toString()
    }

    companion object CREATOR : Parcelable.Creator<ItsMeError> {
        /**
         * Reads the marker int, then code, subCode, detail, message and errorCode; errorType is
         * not kept across a parcel.
         */
        override fun createFromParcel(parcel: Parcel): ItsMeError {
            // The marker int that writeToParcel writes is read and discarded here.
            parcel.readInt()
            return ItsMeError().apply {
                // A missing string becomes "" for these four fields, while errorCode below keeps a
                // null.
                code = parcel.readString() ?: ""
                subCode = parcel.readString() ?: ""
                detail = parcel.readString() ?: ""
                message = parcel.readString() ?: ""
                errorCode = parcel.readString()
            }
        }

        override fun newArray(size: Int): Array<ItsMeError?> {

            return arrayOfNulls(size)
        }


    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must stay in step with createFromParcel, which reads these values in this order.
        parcel.writeInt(1)
        parcel.writeString(code)
        parcel.writeString(subCode)
        parcel.writeString(detail)
        parcel.writeString(message)
        parcel.writeString(errorCode)
    }
}
