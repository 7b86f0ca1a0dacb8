/*
 * Holds one two-factor audit-log entry that Gson parses from snake_case JSON keys, and derives
 * further values from the private metadata object and from the raw timestamp strings. Entries also
 * travel as Parcelables. writeToParcel and the Parcel constructor must match field for field. The
 * two enum fields are written as an int presence flag followed by the constant's name, while
 * metadata goes through writeParcelable.
 */
package com.bravora.android.sdk.api.models.response.auditLog

import android.os.Parcel
import android.os.Parcelable

import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.google.gson.annotations.SerializedName

import app.account.AuthMethod
import app.account.AuthMethod2

import app.logging.Logger

import time.LogDateTime

/**
 * Neither list property has a default, so every construction in Kotlin code must pass both, even
 * if only as null.
 */
data class AuditLogTfa(
    @SerializedName("message")
    val message: String = "",
    @SerializedName("channel")
    val channel: String? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("out_of_band_method_name")
    val outOfBandMethodName: String? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("notification_type")
    var notificationType: AuthMethod? = AuthMethod.UNKNOWN,
    @SerializedName("status")
    var status: String = "",
    @SerializedName("meta_data")
    private val metadata: AuditoLogTfaMetada? = null,
    @SerializedName("push_kind")
    var pushKind: AuthMethod2? = AuthMethod2.REGULAR,
    @SerializedName("symbol_push_choices")
    var symbolPushChoices: MutableList<String>?,
    @SerializedName("auth_options")
    var authOptions: MutableList<String>?
) : BaseJwtResponse(), Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // A zero flag gives null, replacing the UNKNOWN default instead of restoring it;
            // pushKind below follows the same rule with its REGULAR default.
            if (it == 0) {
                null
            } else {
                enumValueOf<AuthMethod>(parcel.readString()!!)
            }
        },
        parcel.readString()!!,
        parcel.readParcelable(AuditLogTfa::class.java.classLoader),
        parcel.readInt().let {
            if (it == 0) {
                null
            } else {
                enumValueOf<AuthMethod2>(parcel.readString()!!)
            }
        },
        parcel.createStringArrayList(),
        parcel.createStringArrayList()
    )

    val amount: String? get() = this.metadata?.amount

    val postAuthUrl: String?
        get() = this.metadata?.postAuthUrl

    /**
     * Missing metadata and a missing type both become an empty string, so the two cases look the
     * same to callers.
     */
    val type: String
        get() = this.metadata?.type ?: ""

    val logCreatedAt: LogDateTime?
        get() {
            // Parses again on every access, with no caching. A null or blank string such as "  "
            // gives null, and any parse exception is logged and turned into null, so callers never
            // see it.
            return createdAt?.let {
                if (it.isNotBlank()) {
                    try {
                        LogDateTime.parse(it)
                    } catch (e: Exception) {
                        Logger.log("AuditLogTfa createdAt time format not valid!")
                        null
                    }
                } else null
            }
        }

    val logExpiresAt: LogDateTime?
        get() {
            // Follows the same rules as logCreatedAt, with its own log message.
            return expiresAt?.let {
                if (it.isNotBlank()) {
                    try {
                        LogDateTime.parse(it)
                    } catch (e: Exception) {
                        Logger.log("AuditLogTfa expiresAt time format not valid!")
                        null
                    }
                } else null
            }
        }

    // True when auth options are present and none of them is a push method.
    val isPasswordType: Boolean
        get() {
            // A null list gives false. An empty list gives true, because none holds for no
            // elements. ["push","sms"] gives false, and ["sms"] gives true. The set is rebuilt for
            // each element checked.
            return this.authOptions?.none { it in setOf("push", "symbol_push") } ?: false
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(channel)
        parcel.writeString(expiresAt)
        parcel.writeString(createdAt)
        parcel.writeString(outOfBandMethodName)
        parcel.writeString(location)
        notificationType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(status)
        // writeParcelable stores the class name ahead of the contents, which lets readParcelable
        // in the constructor recreate the metadata object.
        parcel.writeParcelable(metadata, flags)
        pushKind?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: run {
            parcel.writeInt(0)
        }
        // A null list is written as length -1, which createStringArrayList reads back as null.
        parcel.writeStringList(symbolPushChoices)
        parcel.writeStringList(authOptions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuditLogTfa> {
        override fun createFromParcel(parcel: Parcel): AuditLogTfa {
            return AuditLogTfa(parcel)
        }

        override fun newArray(size: Int): Array<AuditLogTfa?> {
            return arrayOfNulls(size)
        }
    }
}
