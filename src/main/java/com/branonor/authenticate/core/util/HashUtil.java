package com.branonor.authenticate.core.util;

import static com.branonor.authenticate.core.util.LogUtil.LOGE;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtil {

    private static final String TAG = "HashUtil";

    /**
     * Creates an HMAC-SHA1 hash using the provided key and data.
     *
     * @param key  The key.
     * @param data The data to hash.
     * @return The hashed value, or {@code null} if the hash could not be created.
     */
    public static byte[] createHMACSHA1(byte[] key, byte[] data) {
        byte[] result;
        result = javaHMACSHA("HmacSHA1", key, data);
        return result;
    }

    /**
     * Creates an HMAC-SHA256 hash using the provided key and data.
     *
     * @param key  The key.
     * @param data The data to hash.
     * @return The hashed value, or {@code null} if the hash could not be created.
     */
    public static byte[] createHMACSHA256(byte[] key, byte[] data) {
        byte[] result;
        result = javaHMACSHA("HmacSHA256", key, data);
        return result;
    }

    /**
     * Returns null on a missing algorithm or a bad key, so callers must check for null; a null key
     * from SecretKeySpec throws instead.
     */
    private static byte[] javaHMACSHA(String name, byte[] key, byte[] data) {
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance(name);
            // The key algorithm comes from the Mac so the two always match.
            SecretKeySpec sk = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(sk);
            result = mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            LOGE(TAG, "Failed to create hash", e);
        }
        return result;
    }
}
