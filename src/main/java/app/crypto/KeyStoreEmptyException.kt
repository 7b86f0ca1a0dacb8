package app.crypto

/**
 * Exception thrown when a KeyStore is null.
 */
internal class KeyStoreEmptyException(
    message: String,
) : Exception(message)
