package app.solrato

import java.util.UUID

/**
 * Snapshot of the anonymisation settings and user identifiers.
 */
data class SolratoSecrets(
    val distance: Int,
    val time: Long,
    val angle: Pair<Double, Double>,
    val anonymous_user_id: String,
    val userId: UUID
) {

    /**
     * Prints every field, including both user ids.
     */
    override fun toString(): String {
        return "SolratoSecrets(distance=$distance, time=$time, angle=$angle, anonymous_user_id=$anonymous_user_id, userId=$userId)"
    }
}
