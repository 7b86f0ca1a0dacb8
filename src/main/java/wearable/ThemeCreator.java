/*
 * Rebuilds a zzdx from a Parcel by reading tagged fields up to the offset from beginBlock: id 2 is
 * taken as an int status, id 3 as an AppTheme, and any other id is skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.AppTheme;
import com.google.android.gms.wearable.internal.zzdx;

import safeparcel.ParcelReader;

/**
 * A {@link Parcelable.Creator} for {@link zzdx} objects.
 */
public final class ThemeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int extraOffset = ParcelReader.beginBlock(parcel);
        AppTheme entry = null;
        // Defaults for missing fields: only id 3 present gives zzdx(0, theme), and only id 2
        // present gives a null AppTheme.
        int status = 0;
        while (parcel.dataPosition() < extraOffset) {
            int headerPos = ParcelReader.readTag(parcel);
            int field = ParcelReader.fieldId(headerPos);
            if (field != 2) {
                if (field != 3) {
                    ParcelReader.skipField(parcel, headerPos);
                } else {
                    entry = ParcelReader.readParcelable(parcel, headerPos, AppTheme.CREATOR);
                }
            } else {
                status = ParcelReader.readInt(parcel, headerPos);
            }
        }
        // Closes the block after the loop has consumed every field.
        ParcelReader.endBlock(parcel, extraOffset);
        return new zzdx(status, entry);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzdx[i];
    }
}
