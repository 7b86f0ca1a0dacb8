/*
 * Reads a zzhu holding one string from field 1, skipping all other ids until the end bound.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzhu;

import parceling.ParcelReader;

public final class SingleStringCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        String result;
        int end = ParcelReader.readObjectHeader(parcel);
        String current = null;
        while (true) {
            // result copies current at the top of each pass, so on exit it holds the last string
            // read. For example, field 1 with a value followed by a field 4 leaves that value, and
            // no field 1 at all leaves null.
            result = current;
            if (parcel.dataPosition() >= end) {
                break;
            }
            int header = ParcelReader.readFieldHeader(parcel);
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipUnknownField(parcel, header);
                current = result;
            } else {
                current = ParcelReader.readString(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzhu(result);
    }

    public final Object[] newArray(int i) {
        return new zzhu[i];
    }
}
