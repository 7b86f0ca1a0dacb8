/*
 * Holds a raw battery reading as scale and level, compared and hashed by those two values only.
 */
package battery

class RawBattery(val scale: Int = -1, val level: Int = -1) {
    private fun getPercentage(): Int {
        return level / scale
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RawBattery) return false

        if (scale != other.scale) return false
        if (level != other.level) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scale
        // For example, scale 100 and level 50 give 31 * 100 + 50 = 3150.
        result = 31 * result + level
        return result
    }

    override fun toString(): String {
        return "RawBattery(scale=$scale, level=$level, percentage= ${getPercentage()})"
    }
}
