/*
 * Carries a user's verification factors, parsed by Gson from the JSON keys in the annotations, and
 * moves them between Android components through a Parcel. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. The push notification list is written as a
 * presence flag, a size and then each item, and readPushNotifications reverses that layout. The
 * totp flag travels as the int TRUE or FALSE.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VerificationFactorsResponse(
    @SerializedName("security_question_id") var securityQuestionId: Int,
    @SerializedName("security_question") var question: String?,
    @SerializedName("email_addresses") var emails: List<String>? = listOf(),
    @SerializedName("phone_number") var phoneNumber: String?,
    @SerializedName("push_notification") var pushNotifications: List<PushNotificationResponse>?,
    @SerializedName("totp") var totpEnabled: Boolean
) : BaseResponse(), Parcelable {
    /**
     * Each read consumes the next value in the parcel, so adding or reordering a field means
     * changing this list and writeToParcel together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        readPushNotifications(parcel),
        parcel.readInt() != FALSE
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(securityQuestionId)
        parcel.writeString(question)
        parcel.writeStringList(emails)
        parcel.writeString(phoneNumber)
        val pushNotifications = pushNotifications
        // A leading flag tells whether the list is present, followed by its size and items
        if (pushNotifications == null) {
            parcel.writeInt(FALSE)
        } else {
            parcel.writeInt(TRUE)
            parcel.writeInt(pushNotifications.size)
            for (response in pushNotifications) {
                response.writeToParcel(parcel, flags)
            }
        }
        // The boolean is stored as an int, and the constructor treats any value other than FALSE
        // as true.
        parcel.writeInt(if (totpEnabled) TRUE else FALSE)
    }

    override fun describeContents() = 0

    companion object {
        const val TRUE = 1
        const val FALSE = 0

        /**
         * Returns null only when the flag is FALSE, and any other flag counts as present; for
         * example, a flag of 1 and a size of 2 make it read two items in turn.
         */
        private fun readPushNotifications(parcel: Parcel): List<PushNotificationResponse>? {
            if (parcel.readInt() == FALSE) {
                return null
            }
            val size = parcel.readInt()
            // The ArrayList is created with room for the written size, so adding the items does
            // not grow it.
            val list = ArrayList<PushNotificationResponse>(size)
            repeat(size) {
                // Each item reads its own fields from the current parcel position, so the items
                // must be read in the order they were written.
                list.add(PushNotificationResponse.CREATOR.createFromParcel(parcel))
            }
            return list
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<VerificationFactorsResponse> {
            override fun createFromParcel(parcel: Parcel) = VerificationFactorsResponse(parcel)

            override fun newArray(size: Int): Array<VerificationFactorsResponse?> = arrayOfNulls(size)
        }
    }
}
