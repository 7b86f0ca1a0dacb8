/*
 * Decodes a zzn carrying one int, seven strings and four bytes from a parcel. Field 2 is the int,
 * fields 3 to 8 and field 13 are strings, and fields 9 to 12 are bytes. Field 1 and any id above
 * 13 fall to the default branch and are skipped. The loop stops at the end bound from the object
 * header.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzn;

import parceling.ParcelReader;

public final class FullInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        String fourthText = null;
        String fifthText = null;
        String sixthText = null;
        // Filled from field 13, which follows the byte fields, and passed last to the constructor.
        String seventhText = null;
        int number = 0;
        byte firstByte = 0;
        byte secondByte = 0;
        byte thirdByte = 0;
        byte fourthByte = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    number = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    firstText = ParcelReader.readString(parcel, header);
                    break;
                case 4:
                    secondText = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    thirdText = ParcelReader.readString(parcel, header);
                    break;
                case 6:
                    fourthText = ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    fifthText = ParcelReader.readString(parcel, header);
                    break;
                case 8:
                    sixthText = ParcelReader.readString(parcel, header);
                    break;
                case 9:
                    firstByte = ParcelReader.readByte(parcel, header);
                    break;
                case 10:
                    secondByte = ParcelReader.readByte(parcel, header);
                    break;
                case 11:
                    thirdByte = ParcelReader.readByte(parcel, header);
                    break;
                case 12:
                    fourthByte = ParcelReader.readByte(parcel, header);
                    break;
                case 13:
                    seventhText = ParcelReader.readString(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Constructor order is the int, then the six strings from fields 3 to 8, then the four
        // bytes from fields 9 to 12, then the string from field 13. Any field not seen keeps its 0
        // or null default. Reordering these arguments would swap values silently, because several
        // of them share a type.
        return new zzn(number, firstText, secondText, thirdText, fourthText, fifthText, sixthText, firstByte, secondByte, thirdByte, fourthByte, seventhText);
    }

    public final Object[] newArray(int i) {
        return new zzn[i];
    }
}
