/*
 * Rebuilds a zzfb from a parcel, reading an int from field 2 and a ParcelFileDescriptor from field
 * 3 through the platform's ParcelFileDescriptor.CREATOR. Other ids are skipped until the end
 * bound.
 */
package wearable;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzfb;

import parceling.ParcelReader;

public final class DescriptorCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int number = 0;
        ParcelFileDescriptor parcelFileDescriptor = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 2) {
                number = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                // If field 3 is absent the descriptor stays null; if it repeats, only the last one
                // read reaches the result.
                parcelFileDescriptor = ParcelReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzfb(number, parcelFileDescriptor);
    }

    public final Object[] newArray(int i) {
        return new zzfb[i];
    }
}
