package app.pairing.model

/**
 * How an account was paired: by an invitation, by entering a server URL, or by scanning a QR code.
 */
enum class PairingSource {
    ARCULIX,
    /**
     * PairingAccountFactory sets URL for pairing-page accounts and QR for scanned codes.
     */
    URL,
    QR
}
