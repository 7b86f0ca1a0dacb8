/*
 * Holds an app uid, a limit given as a string and an optional, private notification type for JSON.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName
import app.account.AuthMethod

class TransactionsRequest(@SerializedName("app_uid") var appUid: String, @SerializedName("limit") var limit: String, @SerializedName("notification_type") private var notificationType: AuthMethod? = null)
