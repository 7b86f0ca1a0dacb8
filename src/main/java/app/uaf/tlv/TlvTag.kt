/*
 * Models one tag-length-value entry, keeping the tag id, declared length and raw bytes, and prints
 * the value base64url-encoded in toString.
 */
package app.uaf.tlv

import com.bravora.accepttofidocore.crypto.Base64url

class TlvTag(val tagId: Int, private val tagLength: Int, val value: ByteArray) {

    override fun toString(): String {
        val desc = StringBuilder()
        desc.append("Tag id: ").append(tagId)
                .append(" Tag name: ").append(app.status.TlvTag.fromId(tagId).name)
                .append(" Tag length: ").append(tagLength)
                .append(" Tag value:").append(Base64url.encodeToString(value))
        return desc.toString()
    }
}
