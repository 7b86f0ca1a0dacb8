/*
 * Lists the workstation actions; each constant carries its lowercase wire string in type and uses
 * the same string as its Gson serialized name.
 */
package com.bravora.android.sdk.api

import com.google.gson.annotations.SerializedName

enum class WorkstationCommand(val type: String) {
    @SerializedName("lock")
    LOCK("lock"),
    @SerializedName("login")
    LOGIN("login"),
    @SerializedName("unlock")
    UNLOCK("unlock"),
    @SerializedName("logout")
    LOGOUT("logout"),
    @SerializedName("unpair")
    UNPAIR("unpair")
}
