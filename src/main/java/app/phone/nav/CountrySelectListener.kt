package app.phone.nav

import app.totp.convert.CountryDialCode

/**
 * Callback for a country chosen from the dial code list.
 */
interface CountrySelectListener {
    fun onCountrySelected(country: CountryDialCode)
}
