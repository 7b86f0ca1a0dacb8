/*
 * Log verbosity levels, which Gson reads from lowercase JSON names.
 */
package com.bravora.android.sdk.api.models

import com.google.gson.annotations.SerializedName

enum class LogLevel {
    @SerializedName("none")
    NONE,
    @SerializedName("minimal")
    MINIMAL,
    @SerializedName("verbose")
    VERBOSE
}
