package com.bravora.accepttofidocore.crypto

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

/**
 * For a P-256 key this is 65 bytes: 0x04, then 32 for X and 32 for Y.
 */
object KeyCodec {
    /** The uncompressed EC point (0x04 || X || Y) of the key. */
    @JvmStatic
    fun getKeyAsRawBytes(key: BCECPublicKey): ByteArray = key.q.getEncoded(false)
}
