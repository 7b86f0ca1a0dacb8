/*
 * Three location accuracy levels, ordered from least power use to most precise.
 */
package app.location3

enum class LocationPriority {
    LOW_ENERGY, BALANCED, HIGH_PRECISION
}
