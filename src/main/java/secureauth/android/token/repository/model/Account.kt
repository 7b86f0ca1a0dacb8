/*
 * Defines the Room row stored for each account and builds one from a Wearable DataMap.
 */
package secureauth.android.token.repository.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.android.gms.wearable.DataMap

/**
 * Account table schema.
 */
@Entity(tableName = "account_table")
data class Account(

    @PrimaryKey(autoGenerate = true)
    val id: Int,

    @ColumnInfo(name = "pos")
    val pos: Int,

    @ColumnInfo(name = "pairing_uid")
    val pairingUid: String,

    @ColumnInfo(name = "acc_name")
    val accName: String,

    @ColumnInfo(name = "name")
    val name: String,

    @ColumnInfo(name = "otp_seed")
    var otpSeed: String,

    @ColumnInfo(name = "otp_period")
    val otpPeriod: Int,

    @ColumnInfo(name = "otp_len")
    val otpLen: Int,

    val hasPin: Boolean,

    val isReconnect: Boolean

) {

    /**
     * Missing string keys become empty strings, missing ints 0 and missing booleans false. The
     * pairing UID comes from key pairingUid, and hasPin comes from pin_config. Because id is
     * always 0, Room assigns a fresh key on each insert, so the REPLACE strategy never matches an
     * existing row by id.
     */
    companion object {

        /**
         * Gets [Account] object based on DataMap fields content.
         */
        fun fromDataMap(dataMap: DataMap) = Account(
            id = 0,
            pairingUid = dataMap.getString("pairingUid", ""),
            pos = dataMap.getInt("pos"),
            accName = dataMap.getString("acc_name", ""),
            name = dataMap.getString("name", ""),
            otpSeed = dataMap.getString("otp_seed", ""),
            otpPeriod = dataMap.getInt("otp_period"),
            otpLen = dataMap.getInt("otp_len"),
            hasPin = dataMap.getBoolean("pin_config", false),
            isReconnect = dataMap.getBoolean("reconnect", false)
        )

    }

}
