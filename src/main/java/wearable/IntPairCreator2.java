/*
 * Rebuilds a zzdr from a Parcel by reading tagged fields up to the offset from beginBlock, taking
 * id 2 and id 3 as ints and skipping the rest.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzdr;

import safeparcel.ParcelReader;

public final class IntPairCreator2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int extraOffset = ParcelReader.beginBlock(parcel);
        // Ids start at 2 here: id 2 fills primary and id 3 secondary, so a parcel holding only id
        // 3 = 4 gives zzdr(0, 4).
        int primary = 0;
        int secondary = 0;
        while (parcel.dataPosition() < extraOffset) {
            int headerPos = ParcelReader.readTag(parcel);
            int field = ParcelReader.fieldId(headerPos);
            if (field != 2) {
                if (field != 3) {
                    ParcelReader.skipField(parcel, headerPos);
                } else {
                    secondary = ParcelReader.readInt(parcel, headerPos);
                }
            } else {
                primary = ParcelReader.readInt(parcel, headerPos);
            }
        }
        ParcelReader.endBlock(parcel, extraOffset);
        return new zzdr(primary, secondary);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzdr[i];
    }
}
