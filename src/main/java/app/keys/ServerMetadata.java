/*
 * Holds the version, key id and environment mode decoded from an ASN.1 sequence of integers, with
 * UNKNOWN as a sentinel for absent metadata.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class ServerMetadata {

    public static final SeosTag TAG_SERVER_METADATA = new SeosTag(0xFF01);
    /**
     * isValid compares against this exact instance, so an object built with the same values still
     * counts as valid.
     */
    public static final ServerMetadata UNKNOWN = new ServerMetadata(1, null, Environment.NONE);

    private final int version;
    private final String keyId;
    private final Environment mode;


    public ServerMetadata(int version, String keyId, Environment mode) {
        this.version = version;
        this.keyId = keyId;
        this.mode = mode;
    }

    public static ServerMetadata parse(byte[] data) {
        try {
            ASN1InputStream inputStream = new ASN1InputStream(data);
            ASN1Sequence seq = (ASN1Sequence) inputStream.readObject();
            Enumeration<ASN1Integer> integers = seq.getObjects();
            // Elements are read in a fixed order: the version, which must be 1, then the key id,
            // then the mode.
            int version = integers.nextElement().getValue().intValue();
            if (version != 1) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR, "Failed to parse server metadata, unknown version: " + version);
            }

            // The key id is kept as the decimal text of its unsigned value, and the mode is
            // narrowed to an int before mapping to an Environment.
            BigInteger kid = integers.nextElement().getPositiveValue();
            BigInteger mode = integers.nextElement().getPositiveValue();

            return new ServerMetadata(version, String.valueOf(kid), Environment.fromCode(mode.intValue()));
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e,"Failed to parse server metadata");
        }
    }

    public Environment getMode() {
        return mode;
    }

    public boolean isValid() {
        return this != UNKNOWN;
    }

    public String getKeyId() {
        return keyId;
    }

    public int getVersion() {
        return version;
    }
}
