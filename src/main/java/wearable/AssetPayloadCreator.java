/*
 * Rebuilds a zzfd from a parcel by reading tagged fields until the end position taken from the
 * object header. Field 2 is an int, field 3 is a nested zzhg read through its CREATOR, and every
 * other id is skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzfd;
import com.google.android.gms.wearable.internal.zzhg;

import parceling.ParcelReader;

public final class AssetPayloadCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int number = 0;
        zzhg payload = null;
        // Fields can arrive in any order. A repeated id overwrites the earlier value, and a
        // missing one leaves 0 or null.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                number = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                payload = ParcelReader.readParcelable(parcel, header, zzhg.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzfd(number, payload);
    }

    public final Object[] newArray(int i) {
        return new zzfd[i];
    }
}
