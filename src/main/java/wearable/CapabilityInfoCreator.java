/*
 * Reads a zzq out of a parcel by walking field headers up to the end bound from the object header
 * and dispatching on each field id. Ids 1, 2, 4 and 5 are strings, 3 is a nested zzjs, 6 is a
 * boxed Float and 7 is a nested zzu. Any other id is skipped, so extra fields do not stop parsing.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzjs;
import com.google.android.gms.wearable.internal.zzq;
import com.google.android.gms.wearable.internal.zzu;

import parceling.ParcelReader;

public final class CapabilityInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        String firstText = null;
        String secondText = null;
        zzjs nested = null;
        String thirdText = null;
        String fourthText = null;
        // Kept as a Float object rather than a primitive, so it stays null when field 6 is absent.
        Float floatValue = null;
        zzu extra = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    firstText = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    secondText = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    nested = ParcelReader.readParcelable(parcel, header, zzjs.CREATOR);
                    break;
                case 4:
                    thirdText = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    fourthText = ParcelReader.readString(parcel, header);
                    break;
                case 6:
                    floatValue = ParcelReader.readFloatObject(parcel, header);
                    break;
                case 7:
                    extra = ParcelReader.readParcelable(parcel, header, zzu.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Argument order differs from field-declaration order: the zzjs from field 3 is passed
        // third, between the strings of fields 2 and 4. Any field not seen is passed as null.
        return new zzq(firstText, secondText, nested, thirdText, fourthText, floatValue, extra);
    }

    public final Object[] newArray(int i) {
        return new zzq[i];
    }
}
