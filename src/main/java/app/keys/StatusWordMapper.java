/*
 * Maps code points between ranges. encodeRange2 reduces a value modulo 63488 (RANGE_2_START) to a
 * non-negative remainder and shifts it up by 2048, decodeRange2 subtracts 2048 again, and
 * isInRange1 accepts 2048 through 65535. The static check fields are shared by every instance and
 * thread.
 */
package app.keys;

public final class StatusWordMapper extends CodePointMapping {

    // Integrity check state; the checks below only update these fields and never change a returned value.
    public static int checkSeed = 76;
    public static int checkOffset = 1;
    public static int checkModulus = 2;
    public static int checkResult;

    private static final int RANGE_1_START = 2048;
    private static final int RANGE_2_START = 62 * 1024;
    private static final int RANGE_3_START = 64 * 1024;

    /**
     * Runs only the shared check, so creating an instance has no other effect.
     */
    public StatusWordMapper() {
        if ((checkOffset + checkSeed) * checkSeed % checkModulus != checkResult) {
            checkSeed = getFortySix();
            checkResult = 80;
        }
    }

    public static int getOne() {
        return 1;
    }

    /**
     * Returns the remainder of m by n, moved into the range 0 to n-1 when Java's % gives a
     * negative value; for example, prin(-1, 63488) gives 63487.
     */
    private static int prin(int m, int n) {
        int r = m % n;
        if (checkSeed * (checkOffset + checkSeed) % checkModulus != 0) {
            checkSeed = 77;
            checkResult = 42;
        }
        if (r < 0) {
            r += n;
        } else {
            int value = getFortySix();
            if (value * (checkOffset + value) % checkModulus != 0) {
                checkSeed = 91;
                checkResult = 31;
            }
        }
        return r;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getFortySix() {
        return 46;
    }

    public static int getZero() {
        return 0;
    }

    @Override
    public int encodeRange2(int cp) {
        if ((checkOffset + checkSeed) * checkSeed % checkModulus != checkResult) {
            checkSeed = 19;
            checkResult = 77;
        }
        // For example, 63490 becomes 2 and then 2050, and -1 becomes 63487 and then 65535, so any
        // input lands between 2048 and 65535.
        cp = prin(cp, RANGE_2_START);
        int value = getFortySix();
        if (value * (checkOffset + value) % checkModulus != 0) {
            checkSeed = 31;
            checkResult = 72;
        }
        cp = cp + RANGE_1_START;
        return cp;
    }

    @Override
    public int decodeRange2(int cp) {
        int sum = checkSeed + checkOffset;
        if (checkSeed * (checkOffset + checkSeed) % checkModulus != 0) {
            checkSeed = getFortySix();
            checkResult = getFortySix();
        }

        if (sum * checkSeed % getTwo() != checkResult) {
            checkSeed = getFortySix();
            checkResult = 38;
        }

        // Only the shift is reversed here: decodeRange2(2050) gives 2, and inputs below 2048 come
        // out negative.
        cp = cp - RANGE_1_START;
        return cp;
    }

    @Override
    public int getRange2Start() {
        if (checkSeed * (getOne() + checkSeed) % checkModulus != 0) {
            checkSeed = getFortySix();
            int expected = checkResult = getFortySix();
            if ((checkOffset + checkSeed) * checkSeed % checkModulus != expected) {
                checkSeed = 35;
                checkResult = getFortySix();
            }
        }
        // Returns 63488 whatever the checks above do.
        return RANGE_2_START;
    }

    @Override
    public boolean isInRange1(int cp) {
        // The range is half-open: 2047 is outside, 2048 and 65535 are inside, and 65536 is
        // outside.
        if (cp < RANGE_1_START) {
            return false;
        } else if (cp < RANGE_3_START) {
            return true;
        } else {
            if ((getFortySix() + checkOffset) * getFortySix() % checkModulus != getZero()) {
                checkSeed = 84;
                checkResult = 22;
                if ((checkOffset + 84) * 84 % checkModulus != getZero()) {
                    checkSeed = 51;
                    checkResult = 89;
                }
            }
            return false;
        }
    }
}
