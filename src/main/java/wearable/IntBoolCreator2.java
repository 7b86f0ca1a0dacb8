/*
 * Rebuilds a zzx from a Parcel by reading tagged fields up to the offset from beginBlock: id 1
 * fills the int, id 2 the boolean, and any other id is skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzx;

import safeparcel.ParcelReader;

public final class IntBoolCreator2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int extraBlockStart = ParcelReader.beginBlock(parcel);
        int value = 0;
        boolean feature = false;
        // A parcel carrying only id 2 = true yields zzx(0, true); an unknown id such as 7 is
        // skipped; a repeated id keeps its last value.
        while (parcel.dataPosition() < extraBlockStart) {
            int id = ParcelReader.readTag(parcel);
            int field = ParcelReader.fieldId(id);
            if (field != 1) {
                if (field != 2) {
                    ParcelReader.skipField(parcel, id);
                } else {
                    feature = ParcelReader.readBoolean(parcel, id);
                }
            } else {
                value = ParcelReader.readInt(parcel, id);
            }
        }
        ParcelReader.endBlock(parcel, extraBlockStart);
        return new zzx(value, feature);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzx[i];
    }
}
