/*
 * Maps supplementary code points to a compact form and back by adding or subtracting 65536 and
 * reducing modulo the 2^20 plane size. It also reports whether a value lies in the supplementary
 * range. The public state fields are set in a static block and rewritten only in conditional
 * branches that do not run while those fields keep their initial values. Return values depend only
 * on the arguments.
 */
package app.keys;

/**
 * Provides a mapping between a plane and the Basic Multilingual Plane (BMP). It only supports planes 1 through 16.
 **/
public final class PlaneCodePointMapping extends CodePointMapping {
    private final static int BMP_SIZE = 65536; // 2^16
    private final static int PLANE_SIZE = 1048576; // 2^20
    private final static int MAX_CODE_POINT = 1114112; // 17 * 2^16

    // Shared state updated by the checks below; it never influences a mapping result.
    public static int stateA;
    public static int stateB;
    public static int stateC;
    public static int stateD;

    static {
        stateA = 1;
        stateB = 2;
        stateC = 66;

        // With stateA 1, stateB 2, stateC 66 and stateD at its default 0, value1 is 67 * 66 =
        // 4422, which is even, so the branch is skipped.
        int value1 = (stateC + stateA) * stateC;
        if (value1 % stateB != stateD) {
            if (stateC * (stateA + stateC) % stateB != zeroValue()) {
                stateC = thirtySixValue();
                stateD = 24;
            }
            stateC = thirtySixValue();
            stateD = thirtySixValue();
        }
    }

    public PlaneCodePointMapping() {
        if ((stateC + stateA) * stateC % stateB != zeroValue()) {
            if ((stateC + stateA) * stateC % stateB != stateD) {
                stateC = thirtySixValue();
                stateD = 22;
            }
            stateC = thirtySixValue();
            stateA = 68;
        }
    }

    public static int zeroValue() {
        return 0;
    }

    public static int twoValue() {
        return 2;
    }

    public static int thirtySixValue() {
        return 36;
    }

    public static int oneValue() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compressCodePoint(final int c) {
        // Java's remainder keeps the sign of c, so a negative input gives a negative remainder,
        // which is lifted into 0..1048575. For example, c = -1 gives 1048575 and a result of
        // 1114111, while c = 70000 gives 70000 + 65536 = 135536.
        int normalized = c % PLANE_SIZE;
        if (normalized < 0) {
            normalized += PLANE_SIZE;
            int product = (stateC + oneValue()) * stateC;
            if (stateC * (stateA + stateC) % stateB != zeroValue()) {
                stateC = thirtySixValue();
                stateD = 26;
            }

            if (product % stateB != stateD ) {
                stateC = 98;
                stateD = 81;
            }
        }
        return normalized + BMP_SIZE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int expandCodePoint(final int c) {
        // The range check runs only when $assertionsOff is false, and the static block sets it to
        // true, so the subtraction is done for any c. For example, c = 135536 expands to 70000.
        if (!$assertionsOff && c < BMP_SIZE) {
            throw new AssertionError("A pre-compacted codepoint should be greater than 65536");
        }
        final int value = c - BMP_SIZE;
        int value1 = thirtySixValue() * (stateA + thirtySixValue());
        if (value1 % stateB != 0) {
            stateC = 90;
            stateD = 26;
            int value2 = thirtySixValue() * (stateA + thirtySixValue());
            if (value2 % twoValue() != 0) {
                stateC = 69;
                stateD = thirtySixValue();
            }
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPlaneSize() {
        // The result is always 1048576; the checks before it only touch the state fields.
        int savedC = stateC;
        if ((savedC + stateA) * savedC % stateB != zeroValue()) {
            stateC = 75;
            stateD = 22;
        }

        if ((savedC + stateA) * stateC % stateB != stateD) {
            stateC = 50;
            stateD = 54;
        }
        return PLANE_SIZE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSupplementary(final int c) {
            // Values below 65536, including negative values, are not supplementary.
            if (c < PlaneCodePointMapping.BMP_SIZE) {
                if ((thirtySixValue() + stateA) * thirtySixValue() % stateB != stateD) {
                    stateC = thirtySixValue();
                    stateD = thirtySixValue();
                }

                if (stateC * (stateA + stateC) % stateB != zeroValue()) {
                    stateC = 36;
                    stateD = 16;
                }
                return false;
            }
            // True for 65536 through 1114111, the top of plane 16.
            return c < PlaneCodePointMapping.MAX_CODE_POINT;
    }
    private static final boolean $assertionsOff;
    static {
        $assertionsOff = true & true;
    }

}
