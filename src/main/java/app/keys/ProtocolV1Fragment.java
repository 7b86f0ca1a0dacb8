/*
 * Models one version 1 protocol fragment: a type and a five-bit counter packed into a single
 * header byte, followed by the body bytes. toBytes builds that wire form, the nested enum maps
 * types to and from header bits, and equality compares type, counter and body contents.
 */
package app.keys;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

public class ProtocolV1Fragment {
    public static final int COUNTER_MASK = 0x1F;
    public static final int VERSION = 0x01;
    private final FragmentType type;
    private final int counter;
    private final byte[] body;

    public ProtocolV1Fragment(FragmentType type, int counter, byte... body) {
        // Only the upper bound is checked; 31 is the largest counter that fits the five low header
        // bits.
        if (counter > COUNTER_MASK) {
            throw new IllegalArgumentException("Counter value must fit into five bits");
        }
        this.type = type;
        this.counter = counter;
        this.body = body;
    }

    public byte[] getBody() {
        return ArrayUtils.copy(body);
    }

    public FragmentType getType() {
        return type;
    }

    public boolean isExtension() {
        return type == FragmentType.EXTENSION && counter == 1;
    }

    public byte[] toBytes() {
        // The counter is at most 31, so ORing it in leaves the type bits intact: FINAL (0x40) with
        // counter 3 gives header 0x43.
        byte extendedCounter = (byte) (counter & 0xFF);
        // Header byte: type bits in the upper three bits, counter in the lower five
        byte header = (byte) (FragmentType.getHeaderBits(type) | extendedCounter);
        byte[] bytes = new byte[body.length + 1];
        bytes[0] = header;
        System.arraycopy(body, 0, bytes, 1, body.length);
        return bytes;
    }

    public int getCounter() {
        return counter;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ProtocolV1Fragment)) return false;

        ProtocolV1Fragment that = (ProtocolV1Fragment) object;
        // Bodies are compared by content with Arrays.equals, which matches the Arrays.hashCode
        // used in hashCode, so equal fragments hash alike.
        return counter == that.counter && (Arrays.equals(body, that.body) && type == that.type);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + counter;
        result = 31 * result + (body != null ? Arrays.hashCode(body) : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProtocolV1Fragment");
        sb.append("{type=").append(type);
        sb.append(", counter=").append(counter);
        sb.append(", body=").append(HexUtils.toHex(body));
        sb.append('}');
        return sb.toString();
    }

    public enum FragmentType {
        INITIAL((byte) 0x80),
        INTERMEDIATE((byte) 0x00),
        FINAL((byte) 0x40),
        STAND_ALONE((byte) 0xC0),
        EXTENSION((byte) 0xE0);

        private final byte headerBits;

        FragmentType(byte value) {
            this.headerBits = value;
        }

        /**
         * Keeps only the top three header bits and returns the first type whose bits equal them; a
         * combination that no type has, such as 0x20, raises EnumConstantNotPresentException.
         */
        public static FragmentType fromHeaderByte(byte header) {
            final byte EXTENSION_TYPE_BITS = (byte) 0xE0;
            for (FragmentType type : values()) {
                if (type.headerBits == (header & EXTENSION_TYPE_BITS)) {
                    return type;
                }
            }
            throw new EnumConstantNotPresentException(FragmentType.class, HexUtils.toHex((byte) (header & EXTENSION_TYPE_BITS)));
        }

        /**
         * Takes the constant name, for example "FINAL", not header bits; an unknown name throws
         * IllegalArgumentException.
         */
        public static FragmentType parse(String value) {
            return Enum.valueOf(FragmentType.class, value);
        }

        public static byte getHeaderBits(FragmentType type) {
            return type.headerBits;
        }
    }
}
