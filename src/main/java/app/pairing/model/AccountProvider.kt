package app.pairing.model

/**
 * Which kind of server an account was paired with: the push/MFA server (ARCULIX) or a one-time
 * code account of the older token app (SECUREAUTH).
 */
enum class AccountProvider {
    /**
     * Both pairing paths in PairingAccountFactory create SECUREAUTH accounts.
     */
    SECUREAUTH,
    ARCULIX
}
