/*
 * Rebuilds a zzas from a Parcel by reading tagged fields up to the offset from beginBlock: id 2 is
 * taken as a String name, id 3 as a list of zzhg, and any other id is skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzas;
import com.google.android.gms.wearable.internal.zzhg;

import java.util.ArrayList;

import safeparcel.ParcelReader;

/**
 * A {@link Parcelable.Creator} for {@link zzas} objects.
 */
public final class StringListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int extraOffset = ParcelReader.beginBlock(parcel);
        String name = null;
        // Both stay null when their field is missing: a parcel with only id 2 = "x" yields
        // zzas("x", null).
        ArrayList nodes = null;
        while (parcel.dataPosition() < extraOffset) {
            int headerPos = ParcelReader.readTag(parcel);
            int field = ParcelReader.fieldId(headerPos);
            if (field != 2) {
                if (field != 3) {
                    ParcelReader.skipField(parcel, headerPos);
                } else {
                    nodes = ParcelReader.readParcelableList(parcel, headerPos, zzhg.CREATOR);
                }
            } else {
                name = ParcelReader.readString(parcel, headerPos);
            }
        }
        // Closes the block once every field up to the offset has been read.
        ParcelReader.endBlock(parcel, extraOffset);
        return new zzas(name, nodes);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzas[i];
    }
}
