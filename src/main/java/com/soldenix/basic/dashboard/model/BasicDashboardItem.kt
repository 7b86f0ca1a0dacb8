/*
 * Defines the rows of the basic dashboard list as one sealed hierarchy: section headers, a loading
 * placeholder, and rows for pending requests, web codes, workstations and audit entries. Each row
 * carries an expansion flag and packs itself into a Parcel by hand. Each writeToParcel writes its
 * fields in a fixed order, and the matching Parcel constructor reads them back in that same order.
 * The companion CREATOR hands the parcel to that constructor. Booleans travel as 1 or 0, and enums
 * travel by constant name. Any field added to a row must be added to both sides at the same
 * position, or later fields are read out of step.
 */
package com.soldenix.basic.dashboard.model

import android.os.Parcel
import android.os.Parcelable
import app.account.LockStatus
import app.ui.viewholder.Expandable
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.model.Totp

/**
 * Every subclass must override isExpanded and supply its own writeToParcel, describeContents and
 * CREATOR, because the sealed parent implements none of them.
 */
sealed class BasicDashboardItem : Expandable, Parcelable {

    data class Section(
        override val isExpanded: Boolean = false,
        val title: String,
        val type: SectionType
    ) : BasicDashboardItem() {
        /**
         * Constants are parcelled by name and restored with valueOf, so renaming one makes valueOf
         * throw on a parcel written under the old name. The factory chooses UNKNOWN for any class
         * it does not map.
         */
        enum class SectionType {
            AUDIT_LOG,
            MFA,
            WEB_TOTP,
            WORKSTATION,
            UNKNOWN
        }

        /**
         * Reads in the same order that writeToParcel writes: the flag int, then the title, then
         * the type name. Any nonzero int reads back as true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readString(),
            SectionType.valueOf(parcel.readString())
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isExpanded) 1 else 0)
            parcel.writeString(title)
            parcel.writeString(type.name)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so that it becomes the static field the Parcelable
         * contract requires for recreating a Section.
         */
        companion object CREATOR : Parcelable.Creator<Section> {
            override fun createFromParcel(parcel: Parcel): Section {
                return Section(parcel)
            }

            override fun newArray(size: Int): Array<Section?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Placeholder row whose only state is the expansion flag, so one int is its whole parcel.
     */
    data class Loading(override val isExpanded: Boolean = false) : BasicDashboardItem() {
        constructor(parcel: Parcel) : this(parcel.readInt() != 0)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isExpanded) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Loading> {
            override fun createFromParcel(parcel: Parcel): Loading {
                return Loading(parcel)
            }

            override fun newArray(size: Int): Array<Loading?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Marker with no members; only WebTotp and Workstation implement it.
     */
    interface Selectable

    data class Mfa(
        override val isExpanded: Boolean = false,
        val showButtons: Boolean,
        val auditLog: AuditLogResponse
    ) : BasicDashboardItem() {
        /**
         * Order is isExpanded, showButtons, then the audit log, and the class loader of Mfa is
         * used to find the AuditLogResponse class.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readParcelable(Mfa::class.java.classLoader)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isExpanded) 1 else 0)
            parcel.writeInt(if (showButtons) 1 else 0)
            parcel.writeParcelable(auditLog, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Mfa> {
            override fun createFromParcel(parcel: Parcel): Mfa {
                return Mfa(parcel)
            }

            override fun newArray(size: Int): Array<Mfa?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class WebTotp(
        override val isExpanded: Boolean = false,
        val isInactive: Boolean = false,
        val totp: Totp?
    ) : BasicDashboardItem(), Selectable {
        /**
         * totp is nullable. A null written by writeParcelable reads back as null here.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readParcelable(WebTotp::class.java.classLoader)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isExpanded) 1 else 0)
            parcel.writeInt(if (isInactive) 1 else 0)
            parcel.writeParcelable(totp, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<WebTotp> {
            override fun createFromParcel(parcel: Parcel): WebTotp {
                return WebTotp(parcel)
            }

            override fun newArray(size: Int): Array<WebTotp?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * workstationStates defaults to workstation.sessionState only when it is not passed. Because
     * copy() passes the current value, copy(workstation = newOne) keeps the old state unless the
     * state is also given.
     */
    data class Workstation(
        override val isExpanded: Boolean = false,
        val totp: Totp?,
        val workstation: WorkstationResponse,
        val workstationStates: LockStatus? = workstation.sessionState
    ) : BasicDashboardItem(), Selectable {
        /**
         * Reads isExpanded, totp, workstation and then a presence int. If that int is 0 the state
         * is null; otherwise a constant name follows and is mapped with valueOf.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readParcelable(Workstation::class.java.classLoader),
            parcel.readParcelable(Workstation::class.java.classLoader),
            if (parcel.readInt() == 0) null else LockStatus.valueOf(parcel.readString())
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isExpanded) 1 else 0)
            parcel.writeParcelable(totp, flags)
            parcel.writeParcelable(workstation, flags)
            // The presence flag keeps valueOf from ever receiving a missing name when a row
            // without a lock state is read back.
            if (workstationStates == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(workstationStates.name)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Workstation> {
            override fun createFromParcel(parcel: Parcel): Workstation {
                return Workstation(parcel)
            }

            override fun newArray(size: Int): Array<Workstation?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * forceExpanded is the only mutable field in the hierarchy. It is still part of equals,
     * hashCode and the parcel, so changing it in place changes how the row compares.
     */
    data class AuditLog(
        override val isExpanded: Boolean = false,
        var forceExpanded: Boolean = false,
        val auditLog: AuditLogResponse
    ) : BasicDashboardItem() {
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readParcelable(AuditLog::class.java.classLoader)
        ) {
        }

        /**
         * Same order as the Parcel constructor: isExpanded, forceExpanded, then the audit log.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isExpanded) 1 else 0)
            parcel.writeInt(if (forceExpanded) 1 else 0)
            parcel.writeParcelable(auditLog, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AuditLog> {
            override fun createFromParcel(parcel: Parcel): AuditLog {
                return AuditLog(parcel)
            }

            override fun newArray(size: Int): Array<AuditLog?> {
                return arrayOfNulls(size)
            }
        }
    }
}
