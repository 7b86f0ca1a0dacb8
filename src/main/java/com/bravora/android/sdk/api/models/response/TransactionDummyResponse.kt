/*
 * Wraps one TransactionResponse read from the JSON key t and marks the wrapper Serializable;
 * toString shows the nested transaction.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TransactionDummyResponse(
        @SerializedName("t")
        var transaction: TransactionResponse
) : BaseResponse(), Serializable {
    override fun toString(): String {
        return "TransactionDummyResponse(transaction=$transaction)"
    }
}
