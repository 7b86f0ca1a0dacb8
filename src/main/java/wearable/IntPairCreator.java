/*
 * Reads a zzhy made of two ints from a parcel: field 2 fills the first and field 3 the second.
 * Other ids are skipped up to the end bound.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzhy;

import parceling.ParcelReader;

public final class IntPairCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int first = 0;
        int second = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                first = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                second = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The ints are placed by field id, not by arrival order, so a parcel with field 3 before
        // field 2 gives the same result.
        return new zzhy(first, second);
    }

    public final Object[] newArray(int i) {
        return new zzhy[i];
    }
}
