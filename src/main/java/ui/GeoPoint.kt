package ui

/**
 * accuracy is null for positions stored without one.
 */
data class GeoPoint(val latitude: Double, val longitude: Double, val accuracy: Float?)
