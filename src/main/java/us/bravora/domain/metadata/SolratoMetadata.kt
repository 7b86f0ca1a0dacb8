/*
 * Renders the optional orientation and activity as one label: whichever one is set on its own, or
 * both joined by a comma, such as ROTATION_90,WALKING.
 */
package us.bravora.domain.metadata

class SolratoMetadata(private val deviceOrientation: SolratoMetadataDeviceOrientation? = null, private val userActivity: SolratoMetadataUserActivity? = null) {

    override fun toString(): String {
        return when {
            deviceOrientation == null -> userActivity.toString()
            userActivity == null -> deviceOrientation.toString()
            else -> "$deviceOrientation,$userActivity"
        }
    }
}
