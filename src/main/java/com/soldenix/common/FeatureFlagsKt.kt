package com.soldenix.common

/**
 * Fixed values: demo mode and analytics are off, location tracking is on.
 */
fun isDemoModeEnabled(): Boolean = false

fun isAnalyticsEnabled(): Boolean = false

fun isLocationTrackingEnabled() = true
