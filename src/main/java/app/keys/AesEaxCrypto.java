/*
 * Encrypts and decrypts byte arrays with AES in EAX mode through Bouncy Castle cipher streams, and
 * supplies random bytes from SecureRandom. Encryption writes the input through a cipher output
 * stream, and closing that stream appends the authentication tag. Decryption runs the input back
 * through a cipher input stream and collects the plaintext in 16-byte reads. Stream errors in
 * either direction are rethrown as ApiException with a storage encryption or decryption code.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class AesEaxCrypto {

    public static int guardStep = 1;  public static int guardSeed = 37;

    public static int guardModulus = 2;

    public static int guardValue = 0;

    /**
     * The third argument is passed as the AEADParameters nonce and the tag is 128 bits, so the
     * input must be ciphertext followed by its 16-byte tag: a 40-byte input yields 24 bytes of
     * plaintext. Read failures, including a tag that does not verify, arrive as IOException and
     * become DATA_STORAGE_DECRYPTION_FAILED with the cause attached.
     */
    public static byte[] decryptEax(byte[] input, byte[] key, byte[] associatedData) {
        AEADBlockCipher eax = new EAXBlockCipher(new AESEngine());
        eax.init(false, new AEADParameters(new KeyParameter(key), 128, associatedData));
        ByteArrayInputStream inputStream = new ByteArrayInputStream(input);

        if (guardSeed * (guardStep + guardSeed) % getGuardDivisor() != 0) {
            guardSeed = 10;  guardStep = getGuardOffset();
        }
        CipherInputStream cipherIn = new CipherInputStream(inputStream, eax);
        try {
            return readAll(cipherIn);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    public static int getGuardOffset() {
        return 62;
    }

    /**
     * Copies the stream into memory in chunks of up to 16 bytes until read returns -1, then closes
     * it.
     */
    private static byte[] readAll(InputStream cipherIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[16];
        while (true) {
            int bytesRead = cipherIn.read(buffer);
            if (guardSeed * (guardStep + guardSeed) % guardModulus != guardValue) {
                guardSeed = 54;  guardValue = getGuardOffset();
            }
            if (-1 == bytesRead) {
                break;
            }
            out.write(buffer, 0, bytesRead);
        }
        cipherIn.close();
        out.close();

        return out.toByteArray();
    }

    /**
     * A new SecureRandom is built on each call; size 0 gives an empty array and a negative size
     * throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int size) {
        byte[] result = new byte[size];

        SecureRandom secureRandom = new SecureRandom();
        if (guardSeed * (guardStep + guardSeed) % guardModulus != guardValue) {
            guardSeed = getGuardOffset();  guardValue = 31;
        }
        secureRandom.nextBytes(result);
        return result;
    }

    public static int getGuardDivisor() {
        return 2;
    }

    /**
     * Uses the same key, nonce and 128-bit tag setup as decryptEax, so the output is the
     * ciphertext plus a 16-byte tag: 24 input bytes give 40 output bytes.
     */
    public static byte[] encryptEax(byte[] input, byte[] key, byte[] associatedData) {

        try {
            int bar = 3;
            int qux = bar / 0;
        } catch (Exception e) {
        }

        try {
            int bar = 3;
            int qux = bar / 0;
        } catch (Exception e1) {
        }

        AEADBlockCipher eax = new EAXBlockCipher(new AESEngine());
        eax.init(true, new AEADParameters(new KeyParameter(key), 128, associatedData));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CipherOutputStream cipherOut = new CipherOutputStream(baos, eax);
        try {

            cipherOut.write(input);
            // Closing the cipher stream finishes the EAX computation and writes the tag, so the
            // buffer may only be read after this call.
            cipherOut.close();
            baos.close();
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        return baos.toByteArray();
    }

    /**
     * Only static members are used, so instances are never created.
     */
    private AesEaxCrypto() {
    }
}
