package app.keys;

public final class BitUtils {

    /**
     * Get bit at position
     * @param b byte to inspect
     * @param pos bit possition 0..7
     * @return bit value as boolean
     */
    public static boolean getBit(byte b, int pos) {
        return ((b >> pos) & 1) != 0;
    }

    public static byte setBitByte(byte iData, int iPosition, boolean bitValue) {
        return (byte) setBitInt(iData, iPosition, toInt(bitValue));
    }

    public static byte toByte(int value) {
        return (byte) (value & 0xFF);
    }

    public static int setBit(int iData, int iPosition, boolean bitValue) {
        return setBitInt(iData, iPosition, toInt(bitValue));
    }

    private static int toInt(final boolean value) {
        return value ? 1 : 0;
    }

    public static int setBitInt(int sData, int iPosition, int iBitValue) {
        int iMask = 1 << iPosition;
        return (iBitValue == 0) ? (sData & ~iMask) : (sData | iMask);
    }

    private BitUtils() { }
}
