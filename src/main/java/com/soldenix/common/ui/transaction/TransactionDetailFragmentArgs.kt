/*
 * Holds four required navigation arguments and rebuilds them from a Bundle. fromBundle reads the
 * keys in a fixed order and throws IllegalArgumentException at the first key that is absent, or
 * whose string value is null, so only that key is named in the message. equals, hashCode and
 * toString all cover the same four fields, so instances built from equal values compare equal and
 * hash alike.
 */
package com.soldenix.common.ui.transaction

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Transaction detail args
 */
class TransactionDetailFragmentArgs(

    val auditUuid: String,

    val auditId: String,
    val originDashboard: Boolean,
    val pairingUid: String
) : NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransactionDetailFragmentArgs) return false
        if (auditUuid != other.auditUuid) return false
        if (auditId != other.auditId) return false
        if (originDashboard != other.originDashboard) return false
        if (pairingUid != other.pairingUid) return false
        return true
    }

    /**
     * Folds the fields in with the usual multiply-by-31 step, mapping the boolean to 1 or 0, so
     * the result agrees with equals.
     */
    override fun hashCode(): Int {
        var result = auditUuid.hashCode()
        result = 31 * result + auditId.hashCode()
        result = 31 * result + (if (originDashboard) 1 else 0)
        result = 31 * result + pairingUid.hashCode()
        return result
    }

    override fun toString(): String {
        return "TransactionDetailFragmentArgs(auditUuid=$auditUuid, auditId=$auditId, originDashboard=$originDashboard, pairingUid=$pairingUid)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TransactionDetailFragmentArgs {
            // Setting this class's loader first lets the bundle unparcel its contents before any
            // key is read.
            bundle.classLoader = TransactionDetailFragmentArgs::class.java.classLoader
            val _auditUuid: String?
            if (bundle.containsKey("auditUuid")) {
                // A key that is present but holds null is rejected separately from a missing key,
                // so the two cases give different messages.
                _auditUuid = bundle.getString("auditUuid")
                if (_auditUuid == null) {
                    throw IllegalArgumentException("Argument \"auditUuid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"auditUuid\" is missing and does not have an android:defaultValue")
            }
            val _auditId: String?
            if (bundle.containsKey("auditId")) {
                _auditId = bundle.getString("auditId")
                if (_auditId == null) {
                    throw IllegalArgumentException("Argument \"auditId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"auditId\" is missing and does not have an android:defaultValue")
            }
            val _originDashboard: Boolean?
            if (bundle.containsKey("originDashboard")) {
                // getBoolean never returns null, so only the key's presence is checked; a present
                // key holding a non-boolean value reads as false.
                _originDashboard = bundle.getBoolean("originDashboard")
            } else {
                throw IllegalArgumentException("Required argument \"originDashboard\" is missing and does not have an android:defaultValue")
            }
            val _pairingUid: String?
            if (bundle.containsKey("pairingUid")) {
                _pairingUid = bundle.getString("pairingUid")
                if (_pairingUid == null) {
                    throw IllegalArgumentException("Argument \"pairingUid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"pairingUid\" is missing and does not have an android:defaultValue")
            }
            // Every branch that could leave a local unset or null has already thrown, so all four
            // values are non-null here.
            return TransactionDetailFragmentArgs(_auditUuid, _auditId, _originDashboard, _pairingUid)
        }
    }
}
