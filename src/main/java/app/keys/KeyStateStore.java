package app.keys;

import static app.keys.EncryptedData.EncryptionMode.FIRST;
import static app.keys.EncryptedData.EncryptionMode.SECOND;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import app.strings.NameDecoder;

import logging.AsmClient;
import logging.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class KeyStateStore implements KeyStateSync {

    private static final AsmClient log = LoggerFactory.getLogger(KeyStateStore.class);

    private final SequenceCodec keyOps;
    private final SharedPreferences prefs;

    private long lastCounter = 0;

    // Adler32 over the key material, used to detect changed keys
    private static final Checksum checksum = new Adler32();

    public KeyStateStore(SequenceCodec keyOps, SharedPreferences prefs) {
        this.keyOps = keyOps;
        this.prefs = prefs;
    }

    @Override
    public boolean syncKeys(byte[][] keys) {
        try {
            // runtime guard, looked up by name and invoked before touching the key state
            Method guard = RuntimeGuard.class.getMethod(NameDecoder.decode("", '\u00fd', '\u0003'));
            try {
                guard.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            final long counter = checksumOf(keys);
            if (this.lastCounter != counter) {
                saveState(keys, counter, this.prefs, this.keyOps);
                log.debug(StringDecoder.decode("", 'S', '\u0005'));
                this.lastCounter = counter;
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void clearState() {
        log.debug(StringDecoder.decode("", '\u00ce', '\u0002'));
        this.prefs.edit().clear().commit();
        this.keyOps.reset();
    }

    @Override
    public ApduMessage loadState() {
        try {
            // runtime guard, looked up by name and invoked before touching the key state
            Method guard = RuntimeGuard.class.getMethod(NameDecoder.decode("", 'Q', '\u0003'));
            try {
                guard.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            final byte[][] keys;

            byte[] osReleaseBlob = null;

            if (hasStoredState(this.prefs)) {
                log.debug(StringDecoder.decode("", 'j', '\u0005'));
                final String fingerprint = this.prefs.getString(StringDecoder.decodeExtended("", 'A', '\u0081', '\u0001'), null);
                this.lastCounter = this.prefs.getLong(StringDecoder.decode("", '\u009c', '\u0002'), 0);
                final String firstPart = this.prefs.getString(StringDecoder.decode("", '3', '\u0001'), null);
                final String secondPart = this.prefs.getString(StringDecoder.decode("", '\u0015', '\u0005'), null);
                final EncryptedData requestData = new EncryptedData(firstPart, SECOND, secondPart, SECOND, fingerprint);
                keys = this.keyOps.decodeResponse(requestData);

                final String osReleaseFirstPart = this.prefs.getString(StringDecoder.decode("", '\u00f9', '\u0003'), null);
                final String osReleaseSecondPart = this.prefs.getString(StringDecoder.decode("", '1', '\u0002'), null);
                if (osReleaseFirstPart != null) {
                    osReleaseBlob = this.keyOps.decryptBlob(
                            new EncryptedData(osReleaseFirstPart, FIRST, osReleaseSecondPart, EncryptedData.EncryptionMode.FIRST, fingerprint));
                }
            } else {
                log.debug(StringDecoder.decodeExtended("", '\u00d2', '\u00ac', '\u0002'));
                keys = null;
            }

            return new ApduMessage(keys, osReleaseBlob);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private boolean hasStoredState(SharedPreferences prefs) {
        String fingerprint = prefs.getString(StringDecoder.decode("", '+', '\u0001'), null);
        return fingerprint != null;
    }

    public static long checksumOf(byte[]... keys) {
        checksum.reset();
        for (byte[] key : keys) {
            checksum.update(key, 0, key.length);
        }
        return checksum.getValue();
    }

    public static boolean saveState(byte[][] keys, long counter, SharedPreferences prefs, SequenceCodec keyOps) {
        // Read the previously stored blob
        String oldFingerprint = prefs.getString(StringDecoder.decode("", '_', '\u0004'), null);
        byte[] oldBlob = null;
        final String osReleaseFirstPart = prefs.getString(StringDecoder.decode("", 'm', '\u0003'), null);
        if (osReleaseFirstPart != null) {
            final String osReleaseSecondPart = prefs.getString(StringDecoder.decode("", 'c', '\u0003'), null);
            oldBlob = keyOps.decryptBlob(
                    new EncryptedData(osReleaseFirstPart, FIRST, osReleaseSecondPart, EncryptedData.EncryptionMode.FIRST, oldFingerprint));
        }

        final String newFingerprint = keyOps.deriveKey(oldFingerprint);
        final EncryptedData requestData = keyOps.encodeRequest(keys, newFingerprint);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(StringDecoder.decode("", 'R', '\u0004'), newFingerprint);
        edit.putLong(StringDecoder.decode("", 'w', '\u0004'), counter);
        edit.putString(StringDecoder.decodeExtended("", '~', '\n', '\0'), requestData.getFirst(SECOND));
        edit.putString(StringDecoder.decode("", '\u00a7', '\u0004'), requestData.getSecond(SECOND));
        if (oldBlob != null) {
            try {
                final EncryptedData blobData = keyOps.encryptBlob(oldBlob, newFingerprint);
                edit.putString(StringDecoder.decode("", '\u009d', '\u0004'), blobData.getFirst());
                edit.putString(StringDecoder.decode("", ';', '\u0005'), blobData.getSecond());
            } catch (ApiException e) {
                throw new RuntimeException(StringDecoder.decodeExtended("", 'G', '$', '\u0001') + oldFingerprint + StringDecoder.decode("", '\u0094', '\0') + newFingerprint, e);
            }
        }
        return edit.commit();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
