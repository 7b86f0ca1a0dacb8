/*
 * Holds one email string; with no SerializedName, its JSON key is email.
 */
package com.bravora.android.sdk.api.models.request

data class SettingsUserEmailResponse(var email: String)
