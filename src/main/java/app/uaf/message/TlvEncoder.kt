package app.uaf.message

import app.status.TlvTag
import java.io.ByteArrayOutputStream

/**
 * Writes records as a 2-byte tag, then a 2-byte length, then the value, with both numbers
 * little-endian and cut to their low 16 bits. For example, a 300-byte value gets the length bytes
 * 2C 01.
 */
open class TlvEncoder {
    fun writeTlv(byteout: ByteArrayOutputStream, value: ByteArray, tagEnum: TlvTag) {
        byteout.write(toLeShortBytes(tagEnum.id))
        byteout.write(toLeShortBytes(value.size))
        byteout.write(value)
    }

    fun toLeShortBytes(i: Int): ByteArray {
        val b1 = (i and 0xff).toByte()
        val b2 = ((i and 0xff00) shr 8).toByte()
        return byteArrayOf(b1, b2)
    }
}
