/*
 * Turns a parcel into a zzez that holds an int from field 1 and a list of zzdt items read with
 * readTypedList from field 2. Every other field id is skipped up to the end bound.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzdt;
import com.google.android.gms.wearable.internal.zzez;

import java.util.ArrayList;

import parceling.ParcelReader;

public final class ChannelListCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int number = 0;
        // Stays null, not empty, when field 2 never appears, and that null goes straight into the
        // zzez.
        ArrayList items = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                number = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                items = ParcelReader.readTypedList(parcel, header, zzdt.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzez(number, items);
    }

    public final Object[] newArray(int i) {
        return new zzez[i];
    }
}
