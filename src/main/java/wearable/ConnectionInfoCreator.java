/*
 * Decodes a zzk from a parcel. Fields 2 and 3 are single bytes and field 4 is a string; unknown
 * ids are skipped until the end bound is reached.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzk;

import parceling.ParcelReader;

public final class ConnectionInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        String text = null;
        byte firstByte = 0;
        byte secondByte = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                firstByte = ParcelReader.readByte(parcel, header);
            } else if (fieldId == 3) {
                secondByte = ParcelReader.readByte(parcel, header);
            } else if (fieldId != 4) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                text = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The two bytes are passed before the string, even though the string is declared first.
        // Absent bytes stay 0 and an absent string stays null.
        return new zzk(firstByte, secondByte, text);
    }

    public final Object[] newArray(int i) {
        return new zzk[i];
    }
}
