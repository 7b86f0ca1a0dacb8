/*
 * Sends an integer build number for a version check.
 */
package com.bravora.android.sdk.api.models.request

/**
 * With no SerializedName, the JSON key is the property name.
 */
data class CheckVersionRequest(
    var build: Int
)
