package app.uaf.parse;

import app.uaf.tlv.TlvTag;
import app.uaf.tlv.TlvTagList;
import com.bravora.accepttofidocore.crypto.Base64url;
import com.bravora.accepttofidocore.exceptions.UAFException;

import java.util.Arrays;

/**
 * Reads a Base64url UAF TLV message (little-endian 16-bit tag and length): the command tags a
 * filter accepts are opened, the data tags it accepts are collected, every other tag is skipped.
 */
public abstract class TagFilter {
    public abstract boolean acceptsDataTag(int i);

    public abstract boolean acceptsCommandTag(int i);

    public TlvTagList parse(String message) throws UAFException {
        byte[] data = Base64url.decode(message);
        TlvTagList list = new TlvTagList();
        parse(data, 0, data.length, list);
        return list;
    }

    /**
     * Walks the sibling TLVs in the range from..to; nested command tags add to the same flat list.
     */
    private void parse(byte[] data, int from, int to, TlvTagList list) throws UAFException {
        int i = from;
        while (i < to) {
            // Each header needs 4 bytes; for example, 3 bytes left over throw.
            if (i + 4 > to) throw new UAFException("Truncated TLV header");
            // Little-endian: the bytes 0x01 0x2E read as tag 0x2E01.
            int tag = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8;
            int length = (data[i + 2] & 0xff) | (data[i + 3] & 0xff) << 8;
            int start = i + 4;
            if (start + length > to) throw new UAFException("Truncated TLV value");
            if (acceptsCommandTag(tag)) {
                // A command tag's value is parsed as its own range, so a child cannot read past
                // its parent.
                parse(data, start, start + length, list);
            } else if (acceptsDataTag(tag)) {
                // The value is copied out of the decoded buffer.
                list.addTag(new TlvTag(tag, length, Arrays.copyOfRange(data, start, start + length)));
            }
            // A zero length is valid and moves on by the 4 header bytes.
            i = start + length;
        }
    }
}
