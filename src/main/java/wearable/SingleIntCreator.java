/*
 * Reads a zzhs holding a single int taken from field 2. Every other field id is skipped until the
 * end bound from the object header is reached.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzhs;

import parceling.ParcelReader;

public final class SingleIntCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int number = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            // With no field 2 the int stays 0; with several, the last one read wins.
            if (ParcelReader.getFieldId(header) != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                number = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzhs(number);
    }

    public final Object[] newArray(int i) {
        return new zzhs[i];
    }
}
