/*
 * Supplies a key that is generated once and kept Base64-encoded in private SharedPreferences, plus
 * fresh random IVs sized by the CipherSpec. getKey loads the key lazily through loadOrCreate,
 * which either decodes the stored string or draws new bytes from the PatchedSecureRandom and
 * commits them, then caches the bytes in key.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import keys.KeyProvider;
import cipher.CipherSpec;

/**
 * Provides a key stored in SharedPreferences and random IVs.
 */
public class PrefsKeyProvider implements KeyProvider {
    /**
     * Cached key bytes, meaningful only once keyLoaded is true; both fields are visible to
     * subclasses.
     */
    protected byte[] key;
    protected boolean keyLoaded;

    private final SharedPreferences prefs;
    private final PatchedSecureRandom random;
    private final CipherSpec keyType;

    public PrefsKeyProvider(final Context context, final CipherSpec keyType) {
        // KEY_128 maps to the file "crypto" and any other spec to "crypto." plus the spec's string
        // form, so each spec keeps its own key.
        this.prefs = context.getSharedPreferences(prefsName(keyType), Context.MODE_PRIVATE);
        this.random = new PatchedSecureRandom();
        this.keyType = keyType;
    }

    private byte[] generateAndStore(final String prefsKey, final int keyLen) {
        byte[] data = new byte[keyLen];
        random.nextBytes(data);

        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(prefsKey, encode(data));
        // commit writes synchronously, so the key is stored before it is returned and used.
        edit.commit();
        return data;
    }

    private byte[] loadOrCreate(final String prefsKey, final int keyLen) {
        final String data = prefs.getString(prefsKey, null);
        if (data == null) {
            return generateAndStore(prefsKey, keyLen);
        } else {
            return decode(data);
        }
    }

    private static String prefsName(final CipherSpec keyType) {
        return keyType == CipherSpec.KEY_128 ? "crypto" : "crypto." + keyType;
    }

    @Override
    public byte[] generateIv() {
        byte[] nonce = new byte[keyType.ivLength];
        random.nextBytes(nonce);
        return nonce;
    }

    @Override
    public synchronized byte[] getKey() {
        // Checked under the method lock, so concurrent first calls load or create the key only
        // once.
        if (!keyLoaded) {
            key = loadOrCreate("cipher_key", keyType.keyLength);
        }
        keyLoaded = true;
        return key;
    }

    byte[] decode(final String data) {
        if (data == null) {
            return null;
        }

        return Base64.decode(data, Base64.DEFAULT);
    }

    String encode(final byte[] data) {
        if (data == null) {
            return null;
        }

        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
