/*
 * Profile-edit list item keyed by a ProfileField; it carries an email response only when built
 * through the secondary constructor.
 */
package app.totp.convert

import com.bravora.android.sdk.api.models.response.UserEmailResponse

class ProfileEditDefault(val type: ProfileField) : ProfileEditItem {

    var email: UserEmailResponse? = null
        private set

    constructor(type: ProfileField, email: UserEmailResponse) : this(type) {
        this.email = email
    }

    /**
     * Equality and hashing use only type, so two items with different emails but the same field
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileEditDefault) return false

        return type == other.type
    }

    override fun hashCode() = type.hashCode()

    override fun toString(): String {
        return "ProfileEditDefault(type=$type)"
    }

}
