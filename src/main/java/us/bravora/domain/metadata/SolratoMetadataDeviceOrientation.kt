/*
 * Lists four device rotations in quarter turns, printed by bare constant name.
 */
package us.bravora.domain.metadata

enum class SolratoMetadataDeviceOrientation {
    ROTATION_0,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;

    override fun toString(): String {
        return name
    }
}
