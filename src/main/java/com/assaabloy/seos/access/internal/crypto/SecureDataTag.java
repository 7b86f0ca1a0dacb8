/*
 * One secure-messaging tag: a Tags type plus a value, encoded as type byte, length and value
 * bytes.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

public class SecureDataTag {
    private final SecureData.Tags type;
    private final byte[] data;

    /* package */ SecureDataTag(SecureData.Tags type, byte[] data) {
        this.type = type;
        this.data = ArrayUtils.copy(data);
    }

    static SecureDataTag createTag(SecureData.Tags type) {
        // Creates a tag with an empty value, which still encodes its type and a zero length.
        return createTag(type, new byte[0]);
    }

    static SecureDataTag createTag(SecureData.Tags type, byte[] data) {
        return new SecureDataTag(type, data);
    }

    public byte[] getData() {
        return ArrayUtils.copy(data);
    }

    public SecureData.Tags getType() {
        return type;
    }

    /**
     * Length of the full encoding, not of the value; an empty value gives the type byte plus the
     * length field.
     */
    public int length() {
        return toByteArray().length;
    }

    /**
     * The length field is written by FluentOutputStream.writeLength from the value length alone.
     */
    public byte[] toByteArray() {
        return new FluentOutputStream()
                .write(type.tagNumber())
                .writeLength(data.length)
                .write(data)
                .toByteArray();
    }

    @Override
    public String toString() {
        return type.name() + " " + HexUtils.toHex(data);
    }

}
