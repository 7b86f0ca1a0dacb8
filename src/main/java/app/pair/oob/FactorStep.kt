/*
 * Holds one pairing step: a factor name and its type. Equality and hashCode both use these two
 * fields, so steps with equal strings count as the same in collections.
 */
package app.pair.oob

class FactorStep(val factor: String, val type: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FactorStep) return false
        if (factor != other.factor) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        var result = factor.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "FactorStep(factor=$factor, type=$type)"
    }
}
