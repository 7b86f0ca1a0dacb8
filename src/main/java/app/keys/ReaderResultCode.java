/*
 * Parses a reader's result bytes into a one-byte code, the remaining payload and the OpeningStatus
 * that the code maps to. The array constructor takes the first byte as the code and copies the
 * rest, while the byte constructor takes only a code and leaves the payload null.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

public class ReaderResultCode {

    /**
     * Used when the result array is null or empty; like any unlisted code it maps to
     * READER_FAILURE.
     */
    public final static byte CODE_NONE = -1;

    public final static byte CODE_SUCCESS = 1;        // 01
    public final static byte CODE_REJECTED = 2;       // 02
    public final static byte CODE_ANTI_PASSBACK = 3; // 03
    public final static byte CODE_APDU_TIMEOUT = 4; // 04
    public final static byte CODE_FRAGMENT_TIMEOUT = 5; // 05
    public final static byte CODE_SESSION_TIMEOUT = 6; // 06
    public final static byte CODE_FAILURE = 7; // 07



    private final byte[] payload;

    private final byte resultCode;

    private final OpeningStatus status;

    private byte firstByte(byte[] resultData) {
        if (resultData != null && resultData.length > 0)
            return resultData[0];
        return CODE_NONE;
    }

    private byte[] payloadFrom(byte[] resultData) {
        // Stays an empty array, not null, when there is at most one byte. For example {0x02, 0x0A,
        // 0x0B} gives payload {0x0A, 0x0B} with code 2.
        byte[] payload = new byte[0];
        if (resultData != null && resultData.length > 1) {
            payload = new byte[resultData.length - 1];
            System.arraycopy(resultData, 1, payload, 0, payload.length);
        }
        return payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public OpeningStatus getOpeningStatus(){
        return status;
    }

    /**
     * Codes 4, 5 and 6 all become TIMED_OUT. Unknown codes, CODE_NONE included, fall through to
     * READER_FAILURE.
     */
    private OpeningStatus toOpeningStatus(byte resultCode) {
        switch (resultCode){
            case CODE_SUCCESS:
                return OpeningStatus.SUCCESS;
            case CODE_REJECTED:
                return OpeningStatus.REJECTED;
            case CODE_ANTI_PASSBACK:
                return OpeningStatus.READER_ANTI_PASSBACK;
            case CODE_APDU_TIMEOUT:
            case CODE_FRAGMENT_TIMEOUT:
            case CODE_SESSION_TIMEOUT:
                return OpeningStatus.TIMED_OUT;
            case CODE_FAILURE:
                return OpeningStatus.READER_FAILURE;
        }
        return OpeningStatus.READER_FAILURE;
    }

    public ReaderResultCode(final byte code) {
        this.resultCode = code;
        // Unlike the array constructor, this leaves the payload null, so getPayload can return
        // null.
        this.payload = null;
        this.status = toOpeningStatus(code);
    }

    public ReaderResultCode(byte[] result) {
        resultCode = firstByte(result);
        payload = payloadFrom(result);
        status = toOpeningStatus(resultCode);
    }

    public boolean isTimeout() {

        // True only for codes 4 through 6 inclusive; CODE_NONE (-1) and every other code give
        // false.
        return resultCode <= CODE_SESSION_TIMEOUT && resultCode >= CODE_APDU_TIMEOUT;
    }

    public byte getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "ReaderResultCode, resultCode: " + HexUtils.toHex(resultCode) + ", payload: " + HexUtils.toHex(payload);
    }
}
