/*
 * Room converters that store TotpType as its integer code; unknown codes read back as TOTP.
 */
package app.totp.convert

import androidx.room.TypeConverter

class TotpTypeConverter {
    @TypeConverter
    fun fromTotpValue(value: Int) = TotpType.findByTotpType(value)

    @TypeConverter
    fun toTotpValue(value: TotpType) = value.totpType
}
