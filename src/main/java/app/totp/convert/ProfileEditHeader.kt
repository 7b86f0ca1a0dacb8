package app.totp.convert

/**
 * Section title row of the profile list.
 */
class ProfileEditHeader(val title: String) : ProfileEditItem {
    /**
     * Compared by title, so rebuilt headers with the same text count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileEditHeader) return false

        return title == other.title
    }

    override fun hashCode() = title.hashCode()

    override fun toString(): String {
        return "ProfileEditHeader(title=$title)"
    }
}
