/*
 * Parses a "dialCode,countryCode" string and looks up the country's display name in the default
 * locale. toString renders it as "name (+dial)".
 */
package app.totp.convert

import java.util.Locale

class CountryDialCode(
        country: String
) {
    var countryCode: String = ""
        private set
    var dialCode: String
        private set
    private var locale: Locale

    var countryName: String = ""
        private set

    init {
        // The input needs at least two comma-separated parts, or the indexing throws. For example,
        // "44,GB" gives dialCode 44 and countryCode GB, which prints as "United Kingdom (+44)" in
        // an English default locale.
        val temp = country.split(",".toRegex()).toTypedArray()
        countryCode = temp[1]
        dialCode = temp[0]

        locale = Locale("", countryCode)
        countryName = locale.displayCountry!!.trim()
    }

    override fun toString() = "$countryName (+$dialCode)"
}
