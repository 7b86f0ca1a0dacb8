package app.crypto

/**
 * Exception thrown when a decryption operation fails.
 */
internal class DecryptionException(
    message: String,
) : Exception(message)
