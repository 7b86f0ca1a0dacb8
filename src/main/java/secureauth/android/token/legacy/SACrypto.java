package secureauth.android.token.legacy;

import lib.common.android.core.util.AppLog;

public class SACrypto {

    private static final String TAG = SACrypto.class.getSimpleName();

    static {
        // Both native libraries are loaded when the class is first used. A load failure is only
        // logged, so later native calls can then fail with UnsatisfiedLinkError.
        try {
            // This library is loaded first, ahead of the one that follows it.
            System.loadLibrary("ccmcrypto");
            System.loadLibrary("sacrypto");
        } catch(UnsatisfiedLinkError ex){
            AppLog.error(TAG, "failed to load static library", ex);
        }
    }

    /**
     * This sets the iterations in the SACrypto class. Invoking setIterations method on the instance of SACrypto class
     * will override the default iterations which is 10000
     * @param iterations Number of iterations used for decryption
     */
    public void setIterations(int iterations) {   this.iterations = iterations;    }

    /**
     * This decrypts encrypted data
     * @param rgbOTPSeed passphrase for decrypting
     * @param rgbRawData data to be decrypted
     * @return Returns the decrypted data
     */
    public byte[] decryptData(byte[] rgbRawData, byte[] rgbOTPSeed) {
        // Note the argument order: the data comes first and the key second, which is the reverse
        // of the Javadoc's order.
        return decrypt(rgbRawData, rgbOTPSeed, iterations);
    }

    /**
     * This is the default iteration count of 10000. It applies to decryptData until setIterations
     * changes it.
     */
    private int iterations = 10000;

    /**
     * The static native methods take the iteration count directly. Only decryptData uses the
     * iterations field.
     */
    public static native byte[] decrypt(byte[] encrypted, byte[] key, int iterations);

    public static native byte[] encrypt(byte[] data, byte[] key, int iterations);

    /**
     * This generates the HMAC SHA1 of the provided data along with the provided key
     * @param key used in calculating the HMAC
     * @param data used in calculating the HMAC
     * @return Returns the generated HMACSHA1 using key and data
     */
    public static native byte[] createHMACSHA1(byte[] key, byte[] data);

    /**
     * This function generates the HMAC SHA256 of the provided data along with the provided key
     * @param key used in calculating the HMAC
     * @param data used in calculating the HMAC
     * @return Returns the generated HMACSHA256 using key and data
     */
    public static native byte[] createHMACSHA256(byte[] key, byte[] data);

}
