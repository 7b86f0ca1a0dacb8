/*
 * Holds policy settings that Gson fills from snake_case JSON keys. The settings form three rule
 * groups: a lower amount limit, an upper amount limit and a time window. Each group has an enabled
 * flag, bound values and an action. The rest are a lock-policy flag, a one-time flag for the time
 * window, a timestamp and an application type.
 */
package com.bravora.android.sdk.api.models

import com.google.gson.annotations.SerializedName

/**
 * Bounds and the timestamp are kept as raw strings, so any numeric or time parsing is left to
 * whatever reads them.
 */
data class PolicyOptions(

    @SerializedName("amount_limited_lower_enabled")
    var amountLimitedLowerEnabled: Boolean? = false,

    @SerializedName("amount_limited_lower_bound")
    var amountLimitedLowerBound: String? = null,

    @SerializedName("amount_limited_lower_action")
    var amountLimitedLowerAction: String? = null,

    @SerializedName("amount_limited_upper_enabled")
    var amountLimitedUpperEnabled: Boolean? = false,

    @SerializedName("amount_limited_upper_bound")
    var amountLimitedUpperBound: String? = null,

    @SerializedName("amount_limited_upper_action")
    var amountLimitedUpperAction: String? = null,

    @SerializedName("time_limited_enabled")
    var timeLimitedEnabled: Boolean? = false,

    @SerializedName("time_limited_lower_bound")
    var timeLimitedLowerBound: String? = null,

    @SerializedName("time_limited_upper_bound")
    var timeLimitedUpperBound: String? = null,

    @SerializedName("time_limited_action")
    var timeLimitedAction: String? = null,

    @SerializedName("lock_policy_enabled")
    var lockPolicyEnabled: Boolean? = false,

    @SerializedName("timestamp")
    var timestamp: String? = null,

    @SerializedName("time_limited_one_time")
    var timeLimitedOneTime: Boolean? = false,

    @SerializedName("application_type")
    var applicationType: String? = null

    )
