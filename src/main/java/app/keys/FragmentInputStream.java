/*
 * Reads length-prefixed advertising structures from a byte array, one per readObject call.
 */
package app.keys;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class FragmentInputStream extends ByteArrayInputStream {
    public FragmentInputStream(byte[] buf) {
        super(buf);
    }

    public AdStructure readObject() throws IOException {
        int length = read();  // length byte, counts the type byte and the data
        // A zero length or end of stream (-1) ends parsing; bytes 03 FF 01 02 give type 0xFF with
        // data 01 02.
        if (length <= 0) {
            return null;
        }
        byte structureType = (byte) (read() & 0xFF);
        length--;
        byte[] structureData = new byte[length];
        if (read(structureData, 0, length) < length) {
            return null;
        }
        return new AdStructure(structureType, structureData);
    }
}
