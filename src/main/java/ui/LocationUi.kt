package ui

/**
 * The latest stored position as shown on the secrets screen.
 */
data class LocationUi(val location: GeoPoint, val time: String?)
