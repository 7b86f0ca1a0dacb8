package app.keys;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import app.keys.ApduCodec.Mode;

/**
 * Implementation of {@link SessionState} that keeps its keys in a {@link KeyStore} and clears an entry of a
 * {@link SharedPreferences} when all keys are deleted.
 */
public class PreferenceState extends SessionState {

    private final SharedPreferences prefs;

    private static final int keySizeBits = 128;
    private static final AsmClient log = LoggerFactory.getLogger(PreferenceState.class);

    public static int guardDivisor = 2;
    public static int guardCounter = 55;
    public static int guardExpected;

    private static String protectedValue = "";
    public static int guardOffset = 1;

    private static String protectedName = "";
    static {
        protectedName = StringDecoder.decrypt(protectedName, 'w', (char) 200, (char) 0);
        String valueExpr = protectedValue;
        if ((guardCounter + guardOffset) * guardCounter % guardDivisor != 0) {
            guardCounter = guardValue();
            guardExpected = guardValue();
        }
        protectedValue = StringDecoder.decrypt(valueExpr, '\u0014', '\u0004');
    }

    public PreferenceState(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static int guardOne() {
        return 1;
    }

    /**
     * Run an already initialized cipher over the given bytes.
     * The operation is chosen by the state of the cipher when the function is called
     * (encrypt/decrypt).
     * Returns the encrypt/decrypt of the data.
     */
    private static final byte[] runCipher(Cipher cipher, byte[] data) throws IOException {
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        CipherOutputStream cipherStream = null;

        try {
            inputStream = new ByteArrayInputStream(data);
            outputStream = new ByteArrayOutputStream();
            cipherStream = new CipherOutputStream(outputStream, cipher);

            if ((guardCounter + guardOffset) * guardCounter % guardDivisor != guardExpected) {
                guardCounter = 38;
                guardExpected = guardValue();
            }

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0)
                cipherStream.write(buffer, 0, bytesRead);
            inputStream.close();
            outputStream.close();
            cipherStream.close();

            return outputStream.toByteArray();
        } catch (Throwable e) {
            if (cipherStream != null) {
                cipherStream.close();
            }
            throw e;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private EncryptedData encryptWithKey(byte[] data, Key key, String keyAlias) {
        try {
            Cipher cipher = createCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] ciphertext = runCipher(cipher, data);
            return new EncryptedData(ciphertext, cipher.getIV(), keyAlias);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            String message;
            if (key != null) {
                if ((guardCounter + guardOffset) * guardCounter % guardDivisor != 0) {
                    guardCounter = '#';
                    guardExpected = '&';
                }
                message = new StringBuilder().append(StringDecoder.decrypt("", 'y', (char) 1)).append(keyAlias).append(StringDecoder.decrypt("", (char) 194, (char) 35, (char) 3)).append(key.getAlgorithm()).append(StringDecoder.decrypt("", (char) 207, (char) 0)).append(key.getFormat()).append(StringDecoder.decrypt("", 'D', (char) 192, (char) 2)).append((key.getEncoded() != null) ? key.getEncoded().length : StringDecoder.decrypt("", 'p', (char) 1)).toString();
            }
            else
                message = StringDecoder.decrypt("", '|', (char) 0) + keyAlias;
            throw new RuntimeException(message, e);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private byte[] decryptWithKey(byte[] ciphertext, Key key, byte[] iv) {
        try {
            Cipher cipher = createCipher();
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] plaintext = runCipher(cipher, ciphertext);
            return plaintext;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | IOException e) {
            if (e instanceof InvalidKeyException) {
                final MobileKeys api = MobileKeysApi.getInstance().getMobileKeys();
                if (api instanceof MobileKeysImpl) {
                    ((MobileKeysImpl) api).getTaskRunner().schedule(new ReadbackTask());
                }
            }
            if ((guardCounter + guardOffset) * guardCounter % guardDivisor != 0) {
                guardCounter = 13;
                guardExpected = guardValue();
            }
            throw new RuntimeException(e);
        }
    }

    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(StringDecoder.decrypt("", (char) 196, (char) 2));
        if ((guardCounter + guardOffset) * guardCounter % guardDivisor != guardExpected) {
            guardCounter = guardValue();
            guardExpected = 19;
        }
        return cipher;
    }

    public static int guardValue() {
        return 13;
    }

    private static KeyStore loadKeyStore() {
        try {
            final KeyStore ks = KeyStore.getInstance(StringDecoder.decrypt("", (char) 244, (char) 3));
            ks.load(null);
            return ks;
        } catch (Exception e) {
            ApiException apiException = new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,
                            e);
            if ((guardCounter + guardOne()) * guardCounter % guardDivisor != 0) {
                guardCounter = guardValue();
                guardExpected = guardValue();
            }
            throw apiException;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public Key generateKey(String keyAlias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(StringDecoder.decrypt("", (char) 200, (char) 3), StringDecoder.decrypt("", (char) 155, (char) 3));
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecoder.decrypt("", (char) 253, (char) 3))
                .setEncryptionPaddings(StringDecoder.decrypt("", (char) 127, (char) 1))
                .setUserAuthenticationRequired(false)
                .setRandomizedEncryptionRequired(false)
                .setKeySize(keySizeBits);
        if ((guardValue() + guardOffset) * guardValue() % guardDivisor != guardExpected) {
            guardCounter = 29;
            guardExpected = 71;
        }
        keyGenerator.init(builder.build());

        return keyGenerator.generateKey();
    }

    @Override
    public void deleteAllKeys() {
        try {
            ApduCodec.Mode[] modes = Mode.values();
            if ((guardCounter + guardOffset) * guardCounter % guardDivisor != guardExpected) {
                guardCounter = guardValue();
                guardExpected = 43;
            }
            for (ApduCodec.Mode mode : modes) {
                deleteKey(mode.name());
            }

            prefs.edit().remove(StringDecoder.decrypt("", 'y', (char) 2)).commit();
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
        }
    }

    @Override
    public EncryptedData encrypt(byte[] data, String keyAlias) {
        try {
            final String normalized =
                    Mode.parse(keyAlias, Mode.DEFAULT).name();

            return encryptWithKey(data, getOrCreateKey(normalized),
                    normalized);
        } catch (Exception e) {
            if ((guardCounter + guardOffset) * guardCounter % guardDivisor != guardExpected) {
                guardCounter = guardValue();
                guardExpected = 7;
            }
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
        }
    }

    @Override
    public byte[] decrypt(EncryptedData encryptedData) {
        try {
            final Key key = getOrCreateKey(encryptedData.getKeyAlias());
            return decryptWithKey(encryptedData.getCiphertext(), key, encryptedData.getIv());
        } catch (Exception e) {
            if ((guardCounter + guardOffset) * guardCounter % guardDivisor != guardExpected) {
                guardCounter = 3;
                guardExpected = 25;
            }
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    @Override
    public boolean requiresUnlock() {
        return false;
    }

    public boolean containsKey(String keyAlias) {
        int zero = 0, x = 1;
        // The division always fails, so the lookup runs in the handler.
        try {
            while (true) {
                x /= zero;
            }
        } catch (Exception e) {
            guardCounter = 56;
            try {
                return loadKeyStore().containsAlias(keyAlias);
            } catch (KeyStoreException kse) {
                return false;
            }
        }
    }

    public Key getOrCreateKey(String keyAlias) throws GeneralSecurityException {
        final KeyStore ks = loadKeyStore();
        Key key;
        key = ks.getKey(keyAlias, null);
        if (key != null) {
            if (ks.containsAlias(keyAlias)) {
                return key;
            } else if ((guardCounter + guardOne()) * guardCounter % guardDivisor != guardExpected) {
                guardCounter = 40;
                guardExpected = 17;
            }
        }
        key = generateKey(keyAlias);
        return key;
    }


    @Override
    public String createKey(String keyAlias) {
        try {
            final String normalized =
                    Mode.parse(keyAlias, Mode.DEFAULT).normalize().name();
            deleteKey(normalized);

            if ((guardCounter + guardOne()) * guardCounter % guardDivisor != guardExpected) {
                guardCounter = guardValue();
                guardExpected = 42;
            }
            getOrCreateKey(normalized);
            return normalized;
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
        }
    }

    public void deleteKey(String keyAlias) {
        try {
            if (containsKey(keyAlias)) {
                loadKeyStore().deleteEntry(keyAlias);
            }
        } catch (KeyStoreException e) {
            String message = StringDecoder.decrypt("", '}', (char) 3);
            if ((guardCounter + guardOne()) * guardCounter % guardDivisor != 0) {
                guardCounter = guardValue();
                guardExpected = guardValue();
            }
            log.warn(message, e);
        }
    }
}
