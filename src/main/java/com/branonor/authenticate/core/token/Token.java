package com.branonor.authenticate.core.token;

import app.encoding.Base32;
import com.branonor.authenticate.core.util.HashUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Represents an OATH Time-based One-Time Passcode generator. This
 * implementation follows RFC 6238 and RFC 4226.
 * <p>
 * To get an instance of the token implementation, use {@link #Token(String, int, int)}
 */
public class Token {

    private byte mSeed[];
    private int mPeriod;
    private int mLen;
    private HashProvider mHashProvider;

    public interface HashProvider {
        byte[] createHMACSHA1(byte[] key, byte[] data);
    }

    public Token(String seed, int period, int len) throws InvalidTokenException {
        init(seed, period, len, null);
    }

    public Token(String seed, int period, int len, HashProvider hashProvider) throws InvalidTokenException {
        init(seed, period, len, hashProvider);
    }

    /**
     * The byte array is copied, so later changes by the caller do not alter the seed.
     */
    public Token(byte[] seed, int period, int len, HashProvider hashProvider) {
        init(seed, true, period, len, hashProvider);
    }

    /**
     * Returns the number of seconds for which a code is valid.
     */
    public int getPeriod() {
        return mPeriod;
    }

    /**
     * Returns the number of digits in the generated passcode.
     */
    public int getLength() {
        return mLen;
    }

    /**
     * Returns the generated passcode for the current time period.
     *
     * @return The generated passcode, or {@code null} if the hash could not be created.
     */
    public String generatePasscode() {
        // The counter is seconds since the epoch divided by the period, so every device with the
        // same clock and period gets the same step.
        long now = System.currentTimeMillis() / 1000;
        // A period of zero throws ArithmeticException here, because the constructors do not check
        // it.
        long count = now / mPeriod;
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // ByteBuffer writes big-endian, which gives the 8-byte moving factor HOTP expects.
        buffer.putLong(count);
        int otpDigits = mLen;
        int factor = 1;
        // factor = 10^len; for len 6 it is 1000000. It overflows int when len is above 9.
        for (int i = otpDigits; i > 0; i--) {
            factor *= 10;
        }
        String result = null;
        byte[] hash = createHMACSHA1(mSeed, buffer.array());
        if (hash != null) {
            // Dynamic truncation: the low nibble of the last byte picks a 4-byte window, and a
            // 20-byte SHA-1 hash gives offsets 0 to 15, which always fits.
            int offset = hash[hash.length - 1] & 0xf;
            // Masking the top byte with 0x7f clears the sign bit, so binary is never negative.
            int binary =
                ((hash[offset] & 0x7f) << 24) |
                    ((hash[offset + 1] & 0xff) << 16) |
                    ((hash[offset + 2] & 0xff) << 8) |
                    (hash[offset + 3] & 0xff);
            int passcode = binary % factor;
            result = Integer.toString(passcode);
            // Left-pads with zeros to the full length; for example, passcode 42 with len 6 becomes
            // "000042".
            if (result.length() < otpDigits) {
                char padding[] = new char[(otpDigits - result.length())];
                Arrays.fill(padding, '0');
                result = new String(padding) + result;
            }
        }
        return result;
    }

    private void init(String seed, int period, int len, HashProvider hashProvider)
        throws InvalidTokenException {
        if (seed == null || seed.isEmpty()) {
            throw new InvalidTokenException();
        }
        try {
            // A decoded Base32 array is freshly made, so it is stored without another copy.
            init(Base32.decode(seed), false, period, len, hashProvider);
        } catch (Base32.DecodeException e) {
            throw new InvalidTokenException(e);
        }
    }

    private void init(byte[] seed, boolean copySeed, int period, int len, HashProvider hashProvider) {
        if (copySeed) {
            mSeed = Arrays.copyOf(seed, seed.length);
        } else {
            mSeed = seed;
        }
        mPeriod = period;
        mLen = len;
        mHashProvider = hashProvider;
    }

    private byte[] createHMACSHA1(byte[] key, byte[] data) {
        if (mHashProvider != null) {
            return mHashProvider.createHMACSHA1(key, data);
        }
        return HashUtil.createHMACSHA1(key, data);
    }
}
