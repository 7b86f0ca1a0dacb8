package location

/**
 * One location fix as published by the location sources; coordinates and timestamp are mutable
 * so the catcher can round or shift them in place.
 */
data class LocationSample(
    val bearing: Float = 0f,
    var longitude: Double = 0.0,
    val accuracy: Float? = null,
    val altitude: Double = 0.0,
    var latitude: Double = 0.0,
    var timestamp: Long? = null,
    val provider: String? = null,
    val type: String = "location"
)
