package app.pairing.model

/**
 * A session is INVALIDATED once the server no longer accepts the account's pairing.
 */
enum class SessionStatus {
    ACTIVE,
    INVALIDATED
}
