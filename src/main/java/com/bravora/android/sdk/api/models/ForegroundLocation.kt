/*
 * Foreground-location modes read by Gson; WHEN_AVAILABLE accepts "when available" or
 * "when_available".
 */
package com.bravora.android.sdk.api.models

import com.google.gson.annotations.SerializedName

enum class ForegroundLocation{
    @SerializedName(value="mandatory")
    MANDATORY,
    @SerializedName(value="disabled")
    DISABLED,
    @SerializedName(value="when available",alternate = ["when_available"])
    WHEN_AVAILABLE
}
