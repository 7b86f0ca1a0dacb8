package app.keys;

import android.content.Context;
import android.content.SharedPreferences;

import logging.AsmClient;
import logging.LoggerFactory;

/**
 * SharedPreferences based implementation of the {@link ScanPolicy} interface
 */
public class PreferenceKeyStore implements ScanPolicy {

    public static final short MAX_BLOB_SIZE = Short.MAX_VALUE;

    public static int seedValue = 49;
    public static int offset = 1;
    public static int modulus = 2;
    public static int checksum;

    private final Context context;

    private final SharedPreferences preferences;

    public static String keyAlias = "";
    public static String valueKey = "";
    public static String secretKey = "";

    public static String ivSeed = "";

    private static final AsmClient log = LoggerFactory.getLogger(PreferenceKeyStore.class);


    static {

        keyAlias = StringDecoder.decode(keyAlias, '\u00cb', '\u0005');
        valueKey = StringDecoder.decode(valueKey, '\u00b1', '\u0004');
        secretKey = StringDecoder.decode(secretKey, '\u00e6', '\u0001');
        String string = ivSeed;
        if (((PreferenceKeyStore.seedValue + offset) * PreferenceKeyStore.seedValue) % modulus != PreferenceKeyStore.checksum) {
            PreferenceKeyStore.seedValue = getSeedOffset();
            PreferenceKeyStore.checksum = 14;
        }

        ivSeed = StringDecoder.decode(string, '_', '\u0003');
    }

    /**
     * Constructor
     *
     * @param context android context
     */
    public PreferenceKeyStore(final Context context) {
        this.context = context;

        this.preferences = context.getSharedPreferences(StringDecoder.decodeExtended("", '\u0014', 'x', '\u0003'),
                Context.MODE_PRIVATE);
    }

    public static int getSeedOffset() {
        return 12;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isScanAllowed() {

        if (preferences.getString(StringDecoder.decode("", 'g', '\u0004'), null) != null
                && preferences.getString(StringDecoder.decode("", '\u00ef', '\u0001'), null) == null) {

            SequenceCodec codec = createCryptoHelper();

            String iv = preferences.getString(StringDecoder.decode("", '\u001d', '\u0003'), null);
            String encryptedBlob = preferences.getString(StringDecoder.decodeExtended("", '\u00b5', '\u00f7', '\u0002'),
                    null);

            EncryptedData encrypted = new EncryptedData(iv, EncryptedData.Mode.DEFAULT, encryptedBlob,
                    EncryptedData.Mode.DEFAULT, null);
            byte[] blob = codec.decrypt(encrypted);
            // A shorter blob is padded to the full size and stored again
            if (blob.length < MAX_BLOB_SIZE) {
                log.trace(StringDecoder.decode("", '\u00a4', '\u0002'), blob.length, MAX_BLOB_SIZE);
                byte[] replacement = new byte[MAX_BLOB_SIZE];
                System.arraycopy(blob, 0, replacement, 0, blob.length);
                encrypted = codec.encrypt(replacement, null);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(StringDecoder.decodeExtended("", 'w', '?', '\u0002'), encrypted.getKeyBlob());
                editor.putString(StringDecoder.decode("", 'k', '\u0001'), encrypted.getIv());
                return editor.commit();
            }else if (((PreferenceKeyStore.seedValue * (PreferenceKeyStore.seedValue + offset)) % modulus) != 0) {
                PreferenceKeyStore.seedValue = 65;
                PreferenceKeyStore.offset = 27;
            }

        }

        return true;
    }

    public SequenceCodec createCryptoHelper() {

        KeyProvider keyFactory = new AndroidKeyStore(context);

        SequenceCodec codec = new AesCipher(keyFactory);
        if (((PreferenceKeyStore.seedValue + offset) * PreferenceKeyStore.seedValue) % modulus != PreferenceKeyStore.checksum) {
            PreferenceKeyStore.seedValue = 29;
            PreferenceKeyStore.checksum = getSeedOffset();
        }

        return codec;
    }
}
