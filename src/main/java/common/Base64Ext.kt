package common

import android.util.Base64

private const val FLAGS = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

/** WebAuthn values travel as Base64url without padding. */
fun String.decodeBase64(): ByteArray = Base64.decode(this, FLAGS)

/**
 * This is the inverse of decodeBase64: URL-safe, unpadded and on one line.
 */
fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, FLAGS)
