/*
 * Decodes a zzfj from a parcel, taking an int from field 1 and a boolean from field 2 and skipping
 * any other id up to the end bound.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzfj;

import parceling.ParcelReader;

public final class IntBoolCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int number = 0;
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                number = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                flag = ParcelReader.readBoolean(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // An absent int gives 0 and an absent boolean gives false. A field that repeats keeps the
        // value read last.
        return new zzfj(number, flag);
    }

    public final Object[] newArray(int i) {
        return new zzfj[i];
    }
}
