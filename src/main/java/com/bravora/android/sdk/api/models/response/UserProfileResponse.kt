/*
 * Holds a user's profile as Gson parses it from JSON, scores how complete the account's security
 * setup is, and carries the profile between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, with each list preceded by its size, and
 * Creator.createFromParcel reads them back in that same order. The two methods must change
 * together. CREATOR exposes the Creator to the framework.
 */
package com.bravora.android.sdk.api.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    @SerializedName("email_addresses")
    var emails: List<UserEmailResponse> = listOf(),
    @SerializedName("first_name")
    var firstName: String = "",
    @SerializedName("last_name")
    var lastName: String = "",
    @SerializedName("mobile_phone_number")
    var phoneNumber: String = "",
    @SerializedName("mobile_phone_number_confirmed")
    var phoneConfirmed: Boolean = false,
    @SerializedName("security_question")
    var question: String = "",
    @SerializedName("paired_mobile_devices_count")
    var totalPairedDevices: Int = 0,
    @SerializedName("paired_workstations_count")
    var totalPairedWorkstations: Int = 0,
    @SerializedName("organizations")
    var organizations: List<UserOrganizationResponse> = listOf(),
    @SerializedName("organization_admins")
    var organizationAdmins: List<UserOrganizationResponse> = listOf()
) : BaseResponse(), Parcelable {

    /**
     * Maximum number of strength points: 2 for a primary email, 1 for a confirmed phone and 1 for
     * a security question.
     */
    private val NUMBER_STEPS = 4

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: an email and a security question but an unconfirmed phone gives 2 + 0 + 1 = 3.
     */
    fun getStrengthCount(): Int {
        var totalStrengthCount = 0

        if (isPrimaryEmailSet()) totalStrengthCount += 2
        if (phoneConfirmed) totalStrengthCount += 1
        if (question.isNotEmpty()) totalStrengthCount += 1

        return totalStrengthCount
    }

    /**
     * Strength ranges from 0 to 4, so the result ranges from 0 to 100, and integer division
     * truncates. Three points gives 300 / 4 = 75.
     */
    fun getStrengthPecentage(): Int {
        val totalStrengthCount = getStrengthCount()

        return (totalStrengthCount * 100) / NUMBER_STEPS
    }

    /**
     * True only when all four points are earned, because the percentage never exceeds 100.
     */
    fun isFullStrength(): Boolean {
        return getStrengthPecentage() >= 100
    }

    /**
     * Any email in the list counts, whether or not it is verified.
     */
    fun isPrimaryEmailSet(): Boolean {
        return emails.isNotEmpty()
    }

    /**
     * Counts verified entries across the whole list, so any two verified emails return true, not
     * only the first two.
     */
    fun isSecondEmailConfirmed(): Boolean {
        var verifiedCount = 0
        if (emails.size >= 2) {
            emails.forEach {
                if (it.verified) verifiedCount += 1
            }
        }

        return verifiedCount >= 2
    }

    /**
     * Booleans are written as 1 or 0. Each list's element count comes first so the reader knows
     * how many parcelables follow.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(emails.size)
        emails.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(phoneNumber)
        parcel.writeInt(if (phoneConfirmed) 1 else 0)
        parcel.writeString(question)
        parcel.writeInt(totalPairedDevices)
        parcel.writeInt(totalPairedWorkstations)
        parcel.writeInt(organizations.size)
        organizations.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeInt(organizationAdmins.size)
        organizationAdmins.forEach { parcel.writeParcelable(it, flags) }
    }

    class Creator : Parcelable.Creator<UserProfileResponse> {
        // Elements read from the parcel are stored as they come, nulls included.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): UserProfileResponse {
            // Arguments follow constructor order, which matches the write order in writeToParcel.
            return UserProfileResponse(
                parcel.readInt().let { sizeEmails ->
                    ArrayList<UserEmailResponse?>(sizeEmails).apply {
                        repeat(sizeEmails) { add(parcel.readParcelable(UserProfileResponse::class.java.classLoader)) }
                    }
                } as List<UserEmailResponse>,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt().let { sizeOrgs ->
                    ArrayList<UserOrganizationResponse?>(sizeOrgs).apply {
                        repeat(sizeOrgs) { add(parcel.readParcelable(UserProfileResponse::class.java.classLoader)) }
                    }
                } as List<UserOrganizationResponse>,
                parcel.readInt().let { sizeOrgs ->
                    ArrayList<UserOrganizationResponse?>(sizeOrgs).apply {
                        repeat(sizeOrgs) { add(parcel.readParcelable(UserProfileResponse::class.java.classLoader)) }
                    }
                } as List<UserOrganizationResponse>
            )
        }

        override fun newArray(size: Int): Array<UserProfileResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserProfileResponse> = Creator()
    }
}
