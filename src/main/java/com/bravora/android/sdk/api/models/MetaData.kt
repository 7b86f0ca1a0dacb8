package com.bravora.android.sdk.api.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The transaction details the server sends with a sign-in request.
 */
@Parcelize
data class MetaData(
    val type: String? = null,
    val amount: String = "",
    @SerializedName("post_auth_url")
    val postAuthUrl: String? = null
) : Parcelable
