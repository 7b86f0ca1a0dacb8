/*
 * TOTP kinds with stored integer codes; an unknown code falls back to TOTP.
 */
package app.totp.convert

enum class TotpType(val totpType: Int) {
    WORKSTATION(0),
    TOTP(1),
    SECURE_AUTH_TOTP(2);

    companion object {
        fun findByTotpType(value: Int) =
                TotpType.values().find { it.totpType == value } ?: TOTP
    }
}
