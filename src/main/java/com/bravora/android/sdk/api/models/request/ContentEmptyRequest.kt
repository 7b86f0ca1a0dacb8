/*
 * Request body whose single string field defaults to a fixed placeholder.
 */
package com.bravora.android.sdk.api.models.request

data class ContentEmptyRequest(var empty: String = "empty")
