/*
 * Request body naming a settings category, serialized under key category.
 */
package com.bravora.android.sdk.api.models.request

data class UserSettingsRequest(
    var category: String
)
