/*
 * Holds one sensor reading, made of a type label and optional float values, stamped through
 * BaseSolrato with its time. Equality and hashing compare the array contents and the type but
 * leave out the time, so two readings taken at different times with equal values match.
 */
package us.bravora.domain.sensor

import us.bravora.domain.BaseSolrato

data class DataSensor (
        val values: FloatArray? = null,
        val type:String,
        @Transient
        val time: String
)  : BaseSolrato(timestamp = time) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataSensor

        // On nullable arrays contentEquals treats two nulls as equal.
        if (!values.contentEquals(other.values)) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = values?.contentHashCode() ?: 0
        result = 31 * result + type.hashCode()
        return result
    }

    /**
     * Reads indexes 0 to 2 whenever values is non-null; an index the array lacks is shown as null.
     */
    override fun toString(): String {
        return "%s:{x:%s y:%s z:%s}".format(type, values?.getOrNull(0), values?.getOrNull(1), values?.getOrNull(2))
    }


}
