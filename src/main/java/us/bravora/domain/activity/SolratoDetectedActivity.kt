/*
 * Detected activity that defaults to UNKNOWN at 100 confidence, and confidence appears only in
 * toString.
 */
package us.bravora.domain.activity

class SolratoDetectedActivity(
    val type: String = "UNKNOWN",
    private val confidence: Int = 100
) {

    override fun toString(): String {
        return "'{activity={type='$type', confidence=$confidence}}'"
    }
}
