/*
 * Static helpers for the secure-messaging code: fixed-width unsigned encoding of big integers,
 * cutting a MAC down to SEOS_MAC_SIZE bytes, and a MAC comparison that throws on mismatch.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

public final class CryptoUtils {
    private static final int BIG_INTEGER_BYTES_SIZE = 32;
    public static final int SEOS_MAC_SIZE = 8;

    /**
     * Left-pads the unsigned value with zeros to exactly 32 bytes, so a small value such as 5
     * still gives 32 bytes; BouncyCastle rejects values that need more than 32 bytes.
     */
    public static byte[] toNormalizedByteArray(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(BIG_INTEGER_BYTES_SIZE, value);
    }

    /**
     * Keeps the first 8 bytes of a longer MAC, zero-pads a shorter one to 8, and passes null
     * through.
     */
    public static byte[] trimMacToSeosSize(byte[] mac) {
        return mac != null? Arrays.copyOf(mac, SEOS_MAC_SIZE) : null;
    }

    /**
     * Arrays.equals treats arrays of different length as unequal and two nulls as equal.
     */
    public static void validateMac(byte[] calculated, byte[] expected) {
        if (!Arrays.equals(calculated, expected)) {
            throw new SeosException("Invalid MAC, expected: "
                    + HexUtils.toHex(expected)
                    + ", calculated: "
                    + HexUtils.toHex(calculated));
        }
    }

    private CryptoUtils() {
    }
}
