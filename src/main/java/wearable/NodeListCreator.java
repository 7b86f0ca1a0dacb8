/*
 * Decodes a zzs from a parcel. Field 1 is an int, field 2 is a typed list of zzq items read
 * through zzq.CREATOR, and field 3 is a nested zzjs; any other id is skipped up to the end bound.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzjs;
import com.google.android.gms.wearable.internal.zzq;
import com.google.android.gms.wearable.internal.zzs;

import java.util.ArrayList;

import parceling.ParcelReader;

public final class NodeListCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int number = 0;
        // Stays null when field 2 is missing, so the zzs can receive a null list rather than an
        // empty one. A repeated field 2 replaces the earlier list instead of adding to it.
        ArrayList items = null;
        zzjs nested = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                number = ParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                items = ParcelReader.readTypedList(parcel, header, zzq.CREATOR);
            } else if (fieldId != 3) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                nested = ParcelReader.readParcelable(parcel, header, zzjs.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzs(number, items, nested);
    }

    public final Object[] newArray(int i) {
        return new zzs[i];
    }
}
