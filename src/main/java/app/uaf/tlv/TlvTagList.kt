/*
 * Collects TlvTag entries in a map keyed by tag id, so each id holds at most one tag. Lookups fail
 * loudly with UAFException instead of returning null.
 */
package app.uaf.tlv

import com.bravora.accepttofidocore.exceptions.UAFException

import java.util.HashMap

class TlvTagList {
    private val tags: MutableMap<Int, TlvTag>

    init {
        tags = HashMap()
    }

    @Throws(UAFException::class)
    fun getTag(id: Int): TlvTag {
        if (!tags.containsKey(id))
            throw UAFException(String.format("Tag with ID %s does not exist", app.status.TlvTag.fromId(id).name))
        return tags[id]!!
    }

    fun addTag(tag: TlvTag) {
        // A second tag with the same id replaces the first.
        tags[tag.tagId] = tag
    }

    /**
     * Entries from the other list overwrite same-id entries here.
     */
    fun addAll(tags: TlvTagList) {
        this.tags.putAll(tags.tags)
    }

    override fun toString(): String {
        val desc = StringBuilder()

        for ((_, value) in tags) {
            desc.append(", ").append(value)
        }

        // substring(1) drops only the leading comma, so two tags print as "{ a, b}".
        return if (desc.isNotEmpty()) "{" + desc.substring(1) + "}" else "{}"
    }
}
