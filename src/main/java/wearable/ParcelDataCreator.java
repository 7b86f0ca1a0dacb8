/*
 * Reads a zzho from a parcel, taking an int from field 2 and a nested zzdo from field 3 through
 * zzdo.CREATOR. Other ids are skipped until the end bound.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzdo;
import com.google.android.gms.wearable.internal.zzho;

import parceling.ParcelReader;

public final class ParcelDataCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        zzdo item = null;
        int number = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                number = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                item = ParcelReader.readParcelable(parcel, header, zzdo.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The int is passed before the zzdo. When field 3 never appears the nested value is null,
        // and when it repeats the last copy is kept.
        return new zzho(number, item);
    }

    public final Object[] newArray(int i) {
        return new zzho[i];
    }
}
