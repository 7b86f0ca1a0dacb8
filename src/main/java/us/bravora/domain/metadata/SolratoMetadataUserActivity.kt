/*
 * Lists kinds of user movement, including UNDEFINED, printed by bare constant name.
 */
package us.bravora.domain.metadata

enum class SolratoMetadataUserActivity {
    UNDEFINED,
    WALKING,
    RUNNING,
    STAIRS,
    STAIRS_UP,
    STAIRS_DOWN;

    override fun toString(): String {
        return name
    }
}
