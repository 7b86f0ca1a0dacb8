/*
 * Wraps the array under the JSON "transactions" key so the whole list deserialises as one
 * Serializable object.
 */
package com.bravora.android.sdk.api.models.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TransactionsResponse(
    @SerializedName("transactions")
    var transactions: ArrayList<TransactionResponse>,
) : BaseResponse(), Serializable {

}
