/*
 * Holds the status fields shared by responses: a success flag, message, error type, response code
 * and error code. It also inherits content from BaseJwtResponse.
 */
package com.bravora.android.sdk.api.models.response

import com.bravora.android.sdk.api.errors.ErrorType
import com.google.gson.annotations.SerializedName

open class BaseResponse(
    open var success: Boolean,
    open var message: String?,
    open var errorType: ErrorType?,
    @SerializedName("response_code")
    open var responseCode: String?,
    open var errorCode: Int?
) : BaseJwtResponse() {

    /**
     * Defaults to a successful state with an empty message and null error fields, which is what
     * subclasses calling BaseResponse() start from.
     */
    constructor() : this(true, "", null, null, null)
    constructor(success: Boolean, errorCode: Int? = null) : this(success = success, errorCode = errorCode, message = "", errorType = null, responseCode = null)
    constructor(success: Boolean, message: String, errorCode: Int? = null) : this(success = success, message = message, errorCode = errorCode, errorType = null, responseCode = null)

}
