package com.soldenix.common

/**
 * Fixed values: demo mode, analytics and the BLE device build are off, location tracking is on.
 */
fun isDemoModeEnabled(): Boolean = false

fun isAnalyticsEnabled(): Boolean = false

fun isLocationTrackingEnabled() = true

fun isBleDevice(): Boolean = false
