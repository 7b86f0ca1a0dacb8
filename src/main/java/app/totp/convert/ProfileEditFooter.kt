/*
 * Footer item for the profile-edit list whose equality, hash and text form depend only on its
 * title string.
 */
package app.totp.convert

class ProfileEditFooter(private val footerTitle: String) : ProfileEditItem {
    /**
     * Two footers with equal titles are equal, so they count as the same key in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileEditFooter) return false

        if (footerTitle != other.footerTitle) return false

        return true
    }

    override fun hashCode(): Int {
        return footerTitle.hashCode()
    }

    override fun toString(): String {
        return "ProfileEditFooter(footerTitle=$footerTitle)"
    }

}
