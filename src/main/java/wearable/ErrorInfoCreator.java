/*
 * Reads a zzex from a parcel, with an int in field 2 and a string in field 3. Other ids are
 * skipped, and fields may come in any order before the end bound.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzex;

import parceling.ParcelReader;

public final class ErrorInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int number = 0;
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                number = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                text = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Missing fields reach the constructor as 0 and null, and a repeated field keeps its last
        // value.
        return new zzex(number, text);
    }

    public final Object[] newArray(int i) {
        return new zzex[i];
    }
}
