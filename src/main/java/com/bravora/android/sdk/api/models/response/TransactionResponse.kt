/*
 * Models one transaction returned by the API. Gson maps the snake_case JSON keys named in
 * SerializedName onto these properties, and Parcelize generates the Parcelable code so the object
 * can be passed in Bundles and Intents. Only constructor properties are parcelled, so title is
 * recomputed from metaData on each read.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcelable
import app.account.AuthMethod
import com.bravora.android.sdk.api.models.MetaData
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.text.NumberFormat
import java.util.Date

@Parcelize
data class TransactionResponse(
    var id: Int,

    @SerializedName("user_id")
    var userId: Int,

    @SerializedName("access_token")
    var accessToken: String = "",

    var otp: String? = "",

    var channel: String = "",

    var status: String,

    var message: String = "",

    @SerializedName("created_at")
    var createdAt: Date,

    @SerializedName("location")
    var location: String = "",

    @SerializedName("expires_at")
    var expiresAt: Date,

    @SerializedName("updated_at")
    var updatedAt: Date,

    @SerializedName("meta_data")
    var metaData: MetaData,

    @SerializedName("notification_type")
    var notificationType: AuthMethod,

    @SerializedName("out_of_band_method_name")
    var outOfBandType: String = "",

    var application: ApplicationResponse,

    ) : BaseJwtResponse(), Parcelable {

    val title: String
        get() {
            var amt = ""
            // Encrypted transactions show the amount as currency in the device locale. For
            // example, "1,234.5" loses its commas, parses to 1234.5 and prints as "$1,234.50"
            // under a US locale. Any parse or format exception is swallowed and leaves the title
            // empty.
            if ("TransactionEncryptedResponse" == metaData.type) {
                try {
                    val formatter = NumberFormat.getCurrencyInstance()
                    val money = formatter.format(
                        java.lang.Double.valueOf(
                            metaData.amount.replace(",", "")
                        )
                    )
                    amt = money
                } catch (ex: Exception) {
                }
            } else {
                if (metaData.type != null)
                    amt = metaData.type.orEmpty()
            }
            return amt
        }


}
