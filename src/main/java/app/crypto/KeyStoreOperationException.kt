package app.crypto

/**
 * Exception thrown when a KeyStore operation fails.
 */
internal class KeyStoreOperationException(
    message: String,
) : Exception(message)
