package app.totp.convert

/**
 * Row offering to add a contact detail of the given channel.
 */
class ProfileEditAddData(val title: String, val type: VerificationChannel) : ProfileEditItem {
    /**
     * Compared by value, so rebuilt rows with the same title and type count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileEditAddData) return false

        return title == other.title && type == other.type
    }

    /**
     * Uses the same fields as equals, so equal rows hash alike.
     */
    override fun hashCode() = 31 * title.hashCode() + type.hashCode()

    override fun toString(): String {
        return "ProfileEditAddData(title=$title, type=$type)"
    }
}
