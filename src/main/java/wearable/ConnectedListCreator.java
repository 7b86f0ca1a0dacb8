/*
 * Rebuilds a zzdv from a Parcel by reading tagged fields until the position reaches the offset
 * from beginBlock: id 2 is taken as an int status, id 3 as a list of zzas, and any other id is
 * skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzas;
import com.google.android.gms.wearable.internal.zzdv;

import java.util.ArrayList;

import safeparcel.ParcelReader;

/**
 * A {@link Parcelable.Creator} for {@link zzdv} objects.
 */
public final class ConnectedListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int extraOffset = ParcelReader.beginBlock(parcel);
        ArrayList linkers = null;
        // These defaults stand when a field is missing: a parcel holding only id 2 with value 5
        // yields zzdv(5, null).
        int status = 0;
        while (parcel.dataPosition() < extraOffset) {
            int headerPos = ParcelReader.readTag(parcel);
            int field = ParcelReader.fieldId(headerPos);
            if (field != 2) {
                if (field != 3) {
                    ParcelReader.skipField(parcel, headerPos);
                } else {
                    linkers = ParcelReader.readParcelableList(parcel, headerPos, zzas.CREATOR);
                }
            } else {
                status = ParcelReader.readInt(parcel, headerPos);
            }
        }
        // Closes the block opened by beginBlock once every field up to the offset has been
        // consumed.
        ParcelReader.endBlock(parcel, extraOffset);
        return new zzdv(status, linkers);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzdv[i];
    }
}
