/*
 * Reads a zzff from a parcel, with an int in field 2 and a string in field 3, skipping other ids
 * until the end bound is reached.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzff;

import parceling.ParcelReader;

public final class NamedIntCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        String text = null;
        int number = 0;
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
        // The int comes first in the constructor even though the string is declared first. Missing
        // fields stay 0 and null.
        return new zzff(number, text);
    }

    public final Object[] newArray(int i) {
        return new zzff[i];
    }
}
