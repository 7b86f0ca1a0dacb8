package us.bravora.domain

/**
 * Marker interface for scanning managers.
 */
internal interface Scanning {
}
