/*
 * Rebuilds a zzdt from a Parcel by walking its tagged fields until the position reaches the offset
 * returned by beginBlock, keeping field 1 as a byte array and skipping every other id.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzdt;

import safeparcel.ParcelReader;

/**
 * A {@link Parcelable.Creator} for {@link zzdt} objects.
 */
public final class ByteArrayCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int extraOffset = ParcelReader.beginBlock(parcel);
        // If field 1 is absent the zzdt gets null; if it appears twice, the later array wins.
        byte[] data = null;
        while (parcel.dataPosition() < extraOffset) {
            int headerPos = ParcelReader.readTag(parcel);
            if (ParcelReader.fieldId(headerPos) != 1) {
                ParcelReader.skipField(parcel, headerPos);
            } else {
                data = ParcelReader.readByteArray(parcel, headerPos);
            }
        }
        ParcelReader.endBlock(parcel, extraOffset);
        return new zzdt(data);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzdt[i];
    }
}
