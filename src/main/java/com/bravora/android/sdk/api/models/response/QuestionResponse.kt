package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Parcel layout is the id first, then the question text, unlike the constructor parameter order.
 */
data class QuestionResponse(
        @SerializedName("question")
        var question: String,
        @SerializedName("id")
        var id: Int? = null
) : BaseJwtResponse(), Serializable, Parcelable {
    /**
     * Returns only the question text, for example when the list is shown directly in a picker.
     */
    override fun toString(): String {
        return question
    }

    /**
     * The id is read into an argument first so it comes off the parcel before the question.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel)

    // the id is read before the question text
    private constructor(id: Int, parcel: Parcel) : this(parcel.readString() ?: "", id)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null id is written as 0, so after a round trip null comes back as 0.
        dest.writeInt(id ?: 0)
        dest.writeString(question)
    }

    /**
     * a predefined static creator field to recreate the object from serialized data
     */
    companion object CREATOR : Parcelable.Creator<QuestionResponse> {
        /**
         * recreate the object from a parcel
         */
        override fun createFromParcel(p: Parcel): QuestionResponse {
            return QuestionResponse(p)
        }

        override fun newArray(size: Int): Array<QuestionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
