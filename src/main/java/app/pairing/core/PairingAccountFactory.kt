package app.pairing.core

/**
 * Builds the accounts and audit texts of the pairing and migration paths.
 */
object PairingAccountFactory {

    fun formatMigratedAccountName(username: String, licenseName: String): String =
        if (username.isBlank()) licenseName else "$username ($licenseName)"
}
