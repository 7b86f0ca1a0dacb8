package app.keys;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERApplicationSpecific;

/**
 * Re-encrypts the credential records kept in shared preferences and removes
 * the entries they were read from.
 */
public class PersistedKeyManager implements ScanPolicy {

    private static final AsmClient LOG = LoggerFactory.getLogger(PersistedKeyManager.class);

    private static final String[] LEGACY_KEY_NAMES = {
        StringDecoder.unmask("", 't', '\u0004'),
        StringDecoder.unmask("", '\u0004', '\u0004'),
        StringDecoder.decode("", '$', 'y', '\0')
    };

    private static final short BLOCK_LENGTH = 512;
    private static final short MAX_RECORD_LENGTH = Short.MAX_VALUE;
    private static final short HEADER_LENGTH = 134;

    private final Context context;

    private SequenceCodec keyState;

    public PersistedKeyManager(Context context) {
        this.context = context;
    }

    public SequenceCodec newState() {
        return new AesCipher(new AndroidKeyStore(context));
    }

    public SequenceCodec createState(SharedPreferences prefs) {
        return new KeystoreEncryptor(prefs);
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(StringDecoder.unmask("", '\u0089', '\0'), 0);
    }

    private SequenceCodec loadState(SharedPreferences prefs) {
        boolean stored = prefs.getString(StringDecoder.unmask("", '\u00af', '\u0002'), null) != null;
        return stored ? createState(prefs) : newState();
    }

    private byte[] readKeyBytes(SharedPreferences prefs) {
        String alias = prefs.getString(StringDecoder.unmask("", 'c', '\u0001'), null);
        String ciphertext = prefs.getString(StringDecoder.unmask("", 'p', '\u0004'), null);
        String tag = prefs.getString(StringDecoder.decode("", ']', '\u00ca', '\u0003'), null);
        byte[] bytes = unwrapKey(alias, ciphertext, tag);
        if (bytes == null) {
            for (String legacy : LEGACY_KEY_NAMES) {
                bytes = unwrapKey(alias, ciphertext, legacy);
                if (bytes != null) {
                    break;
                }
            }
        }
        return bytes;
    }

    private byte[] unwrapKey(String token, String ciphertext, String tokenKind) {
        try {
            EncryptedData wrapped = new EncryptedData(
                token,
                EncryptedData.Kind.PRIMARY,
                ciphertext,
                EncryptedData.Kind.PRIMARY,
                tokenKind);
            return keyState.decrypt(wrapped);
        } catch (ApiException e) {
            LOG.error(StringDecoder.decode("", '\u00f5', '\u00d4', '\u0002'), e);
            return null;
        }
    }

    private byte[][] splitRecords(byte[] decoded) {
        List<byte[]> records = new ArrayList<>();
        try {
            byte[] header = new byte[BLOCK_LENGTH];
            byte[] headerBytes = Arrays.copyOfRange(decoded, 0, HEADER_LENGTH);
            System.arraycopy(headerBytes, 0, header, 0, headerBytes.length);
            records.add(header);

            byte[] remainder = Arrays.copyOfRange(decoded, HEADER_LENGTH + 1, decoded.length);
            ASN1InputStream asn1 = new ASN1InputStream(remainder);
            while (true) {
                try {
                    ASN1Object obj = asn1.readObject();
                    if (obj == null || !(obj instanceof DERApplicationSpecific)) {
                        break;
                    }
                    if (obj.getEncoded()[0] == 0x61) {
                        byte[] block = new byte[MAX_RECORD_LENGTH];
                        FluentOutputStream fluent = new FluentOutputStream();
                        byte[] content = ((DERApplicationSpecific) obj).getContents();
                        fluent.write((byte) 0x61);
                        fluent.writeLength(content.length, 2);
                        fluent.write(content);

                        byte[] resized = fluent.toByteArray();
                        System.arraycopy(resized, 0, block, 0, resized.length);
                        records.add(block);
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    LOG.debug(StringDecoder.unmask("", 'D', '\u0004'), records.size(), remainder.length);
                    break;
                }
            }
        } catch (Exception e) {
            LOG.error(StringDecoder.decode("", ',', '\u00f6', '\0'), e);
            records.clear();
        }
        return (byte[][]) records.toArray(new byte[0][0]);
    }

    private long checksum(byte[][] records) {
        Checksum adler = new Adler32();
        adler.reset();
        for (byte[] record : records) {
            adler.update(record, 0, record.length);
        }
        return adler.getValue();
    }

    private boolean saveState(byte[][] records, SharedPreferences prefs) {
        long checksum = checksum(records);
        String oldAlias = prefs.getString(StringDecoder.decode("", '\u00ce', '\'', '\u0003'), null);
        byte[] old = null;
        String oldKey = prefs.getString(StringDecoder.unmask("", 'Y', '\u0001'), null);
        if (oldKey != null) {
            String oldTag = prefs.getString(StringDecoder.decode("", '\u0092', 'f', '\u0001'), null);
            old = keyState.decrypt(new EncryptedData(
                oldKey,
                EncryptedData.Kind.PRIMARY,
                oldTag,
                EncryptedData.Kind.PRIMARY,
                oldAlias));
        }

        String newAlias = keyState.hashKey(oldAlias);
        EncryptedData wrapped = keyState.encodeRequest(records, newAlias);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(StringDecoder.decode("", '\u00a5', 'b', '\0'),
            wrapped.getCiphertext(EncryptedData.Kind.SECONDARY));
        editor.putString(StringDecoder.unmask("", '\u00e9', '\0'),
            wrapped.getTag(EncryptedData.Kind.SECONDARY));
        editor.putString(StringDecoder.unmask("", ',', '\u0001'), newAlias);
        editor.putLong(StringDecoder.decode("", '\u0015', 'x', '\u0003'), checksum);

        if (old != null) {
            EncryptedData reencrypted = keyState.encrypt(old, newAlias);
            editor.putString(StringDecoder.decode("", 'W', '\u000b', '\u0002'), reencrypted.getCiphertext());
            editor.putString(StringDecoder.decode("", 'd', '\t', '\0'), reencrypted.getTag());
        }

        return editor.commit();
    }

    private boolean clearState(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(StringDecoder.unmask("", '~', '\u0005'));
        editor.remove(StringDecoder.decode("", '\u007f', '\u00f8', '\u0003'));
        editor.remove(StringDecoder.decode("", 'W', '/', '\u0002'));
        return editor.commit();
    }

    @Override
    public boolean isScanAllowed() {
        SharedPreferences prefs = getPreferences(context);
        boolean hasState = prefs.getInt(StringDecoder.unmask("", '\u00f5', '\0'), 0) > 0;
        if (!hasState) {
            return true;
        }

        keyState = loadState(prefs);
        LOG.info(StringDecoder.unmask("", 'S', '\u0001'));

        byte[] decoded = readKeyBytes(prefs);
        if (decoded == null) {
            LOG.warn(StringDecoder.decode("", '\u00cc', '\u0001', '\u0001'));
            return false;
        }

        byte[][] records = splitRecords(decoded);
        if (Arrays.equals(new byte[0][0], records)) {
            LOG.warn(StringDecoder.unmask("", '\u007f', '\u0002'));
            return false;
        }

        boolean saved = saveState(records, prefs);
        if (!saved) {
            LOG.warn(StringDecoder.unmask("", '\u001b', '\u0001'));
            return false;
        }

        return clearState(prefs);
    }
}
