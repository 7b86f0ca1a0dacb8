/*
 * Decodes a zzhw from a parcel. Fields 1 and 2 are ints and field 3 is a byte array; any other id
 * is skipped until the end bound from the object header.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzhw;

import parceling.ParcelReader;

public final class PayloadCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        byte[] bytes = null;
        int first = 0;
        int second = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                first = ParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                second = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                bytes = ParcelReader.readByteArray(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Both ints precede the byte array in the constructor. The array stays null if field 3 is
        // missing, and the ints default to 0.
        return new zzhw(first, second, bytes);
    }

    public final Object[] newArray(int i) {
        return new zzhw[i];
    }
}
