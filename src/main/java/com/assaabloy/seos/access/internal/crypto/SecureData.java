/*
 * Holds an ordered list of secure-messaging TLV tags and converts between that list and bytes.
 * parseFromBytes reads objects from a SeosInputStream and keeps only those whose tag byte matches
 * a Tags constant. toByteArray and toByteArrayExcludeMac re-encode the kept tags in insertion
 * order, the second skipping MAC tags so the result can serve as MAC input. getDataTag looks a tag
 * up by type.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SecureData {
    /**
     * Insertion order is kept and defines the serialized byte order.
     */
    private final List<SecureDataTag> tags = new ArrayList<>();

    /* package */ SecureData(SecureDataTag... tags) {
        // The varargs order becomes the serialized order, e.g. cryptogram, length expected, then
        // MAC.
        this(Arrays.asList(tags));
    }

    /* package */ SecureData(List<SecureDataTag> list) {
        tags.addAll(list);
    }

    /**
     * Only the low 8 bits of the parsed tag number are compared, because of the byte cast; unknown
     * tags are silently dropped.
     */
    private static void addIfSecureDataTag(List<SecureDataTag> list, SeosObject seosObject) {
        try {
            Tags tag = Tags.fromTagNumber((byte) seosObject.seosTag().tag());
            list.add(new SecureDataTag(tag, seosObject.seosData()));
        } catch (EnumConstantNotPresentException e) {
            // not interested in the tag
        }
    }

    public static SecureData parseFromBytes(byte[] data) {
        return new SecureData(parseToTagList(data));
    }

    /**
     * Reads until readObject returns null, which ends the input; read errors are rethrown as
     * SeosException with the whole input in hex.
     */
    private static List<SecureDataTag> parseToTagList(byte[] data) {
        List<SecureDataTag> list = new ArrayList<>();
        SeosInputStream dataInputStream = new SeosInputStream(data);
        try {
            while (true) {
                SeosObject seosObject = dataInputStream.readObject();
                if (seosObject == null) {
                    break;
                }
                addIfSecureDataTag(list, seosObject);
            }
        } catch (IOException e) {
            throw new SeosException("Failed to read tag list from stream, data: " + HexUtils.toHex(data), e);
        }

        return list;
    }

    /**
     * Returns the first tag of the given type, so later duplicates are never reached; returns null
     * when the type is absent.
     */
    public SecureDataTag getDataTag(Tags tag) {
        for (SecureDataTag secureDataTag : tags) {
            if (secureDataTag.getType() == tag) {
                return secureDataTag;
            }
        }
        return null;
    }

    /**
     * Concatenates each tag's own type, length and value encoding; an empty list gives an empty
     * array.
     */
    public byte[] toByteArray() {
        FluentOutputStream fos = new FluentOutputStream();
        for (SecureDataTag tag : tags) {
            fos.write(tag.toByteArray());
        }
        return fos.toByteArray();
    }

    /**
     * Returns byte array representation of the secure data without mac
     * data tag. DO NOT use this function for sending secure data
     * to the SEOS.
     *
     * @return secure data as byte array without mac data tag
     */
    public byte[] toByteArrayExcludeMac() {
        // Same encoding as toByteArray, but every MAC tag is left out; this is the data a response
        // MAC is computed over.
        FluentOutputStream fos = new FluentOutputStream();
        for (SecureDataTag tag : tags) {
            if (tag.getType() != Tags.MAC) {
                fos.write(tag.toByteArray());
            }
        }
        return fos.toByteArray();
    }


    @Override
    public String toString() {
        // Produces a form such as "{CRYPTOGRAM 0A0B, MAC 1122}", with no trailing separator.
        StringBuilder sb = new StringBuilder("{");
        for (Iterator<SecureDataTag> iterator = tags.iterator(); iterator.hasNext(); ) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }

    public enum Tags {
        CRYPTOGRAM((byte) 0x85),
        LENGTH_EXPECTED((byte) 0x97),
        MAC((byte) 0x8e),
        STATUS_WORD((byte) 0x99),
        ALGORITHM_INFO((byte) 0xCD);

        private final byte tag;

        Tags(byte tag) {
            this.tag = tag;
        }

        /**
         * Linear search over all constants; an unmatched byte throws
         * EnumConstantNotPresentException carrying the byte in hex, which parsing catches to skip
         * the tag.
         */
        public static Tags fromTagNumber(byte tag) {
            for (Tags tags : values()) {
                if (tags.tag == tag) {
                    return tags;
                }
            }
            throw new EnumConstantNotPresentException(Tags.class, HexUtils.toHex(tag));
        }

        byte tagNumber() {
            return tag;
        }

    }
}
