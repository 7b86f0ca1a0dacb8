package javacard.framework;

public class Util {

	/**
	 * This method compares 'length' bytes of the two byte arrays, starting at the given offsets and going
	 * forward. It compares the corresponding elements one by one and returns as soon as an inequality is
	 * discovered. In this case, it returns -1 if the byte value in array1 is less than the byte value in
	 * array2 and 1 otherwise.
	 * 
	 * @param array1 the first byte array
	 * @param offset1 the starting array offset of the first byte array
	 * @param array2 the second byte array
	 * @param offset2 the starting array offset of the second byte array
	 * @param length the number of bytes to be compared
	 * @return -1 if the first different byte value in array1 is less than the corresponding byte value
	 * in array2, 1 if it is greater, and 0 if the ranges are identical
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public static final byte arrayCompare(byte[] array1, short offset1, byte[] array2, short offset2,
			short length) {
		int diff;
		// Negative lengths are rejected up front, so the loop never runs with a count below zero.
		if (length < (short)0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// reads the last element of both ranges first, so an out-of-bounds range fails before any comparison
		diff = (length != (short)0) ? (array1[offset1 + length - 1]
				- array2[offset2 + length - 1]) : 0;
		// The first unequal pair decides the result; bytes compare as signed values, so (byte)0x80
		// sorts below 0x01.
		for (short i = 0; i < length; ++i) {
			// The int subtraction of two signed bytes ranges from -255 to 255 and cannot overflow.
			diff = array1[offset1 + i] - array2[offset2 + i];
			if (diff != 0) {
				return (byte)((diff < 0) ? -1 : 1);
			}
		}
		// Reached for length zero or fully equal ranges.
		return (byte)0;
	}

	/**
	 * This method copies 'length' bytes of an array into a specified location of another array.
	 * 
	 * If source and destination arguments refer to the same array object, then the copying is performed as if 
     * the components at positions srcOff through srcOff+len-1 were first copied to a temporary array 
     * with length arrays, and then the contents of the temporary array were copied into 
     * positions dstOff through dstOff+len-1 of the destination array.
	 * 
	 * @param source the source array
	 * @param srcOff the starting array offset in the source array.
	 * @param dest the destination array
	 * @param dstOff the starting array offset in the destination array
	 * @param length the number of bytes to be copied
	 * @return dstOff + length
	 * @throws ArrayIndexOutOfBoundsException
	 * @throws NullPointerException
	 */
	public static final short arrayCopy(byte[] source, short srcOff, byte[] dest, short dstOff, short length) {
		// System.arraycopy already handles overlapping ranges in one array as if through a
		// temporary copy, which is the behaviour the documentation promises.
		System.arraycopy(source, srcOff, dest, dstOff, length);
		// The sum is cut to a short, so dstOff 0x7FFF plus length 1 wraps to a negative value.
		return (short)(dstOff + length);
	}

	/**
	 * This method copies 'length' bytes of an array into a specified location of another array.
	 * 
	 * If source and destination arguments refer to the same array object, then the copying is performed as if 
     * the components at positions srcOff through srcOff+len-1 were first copied to a temporary array 
     * with length arrays, and then the contents of the temporary array were copied into 
     * positions dstOff through dstOff+len-1 of the destination array.
	 * 
	 * @param source the source array
	 * @param srcOff the starting array offset in the source array.
	 * @param dest the destination array
	 * @param dstOff the starting array offset in the destination array
	 * @param length the number of bytes to be copied
	 * @return dstOff + length
	 * @throws ArrayIndexOutOfBoundsException
	 * @throws NullPointerException
	 */
	public static final short arrayCopyNonAtomic(byte[] source, short srcOff, byte[] dest, short dstOff,
			short length) {
		// Performs the same copy as arrayCopy; nothing in this method differs between the atomic
		// and non-atomic forms.
		System.arraycopy(source, srcOff, dest, dstOff, length);
		return (short)(dstOff + length);
	}

	/**
	 * Method fills a specified location of a byte array with a byte value. The method does not fill
     * any component if the length is set to zero.
	 * @param array the array reference
	 * @param offset the offset within array of the first element to be set
	 * @param length the number of bytes to be set in the destination array
	 * @param value the value of byte to set
	 * @return offset + length
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public static final short arrayFillNonAtomic(byte[] array, short offset, short length, byte value) {
		// Widened to int so the counter can be decremented without short casts.
		int len = length;
		if (len < 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// A zero length writes nothing and returns offset unchanged.
		while (len > 0) {
			array[offset] = value;
			--len;
			offset++;
		}
		// len is always zero here, so the result is the advanced offset, e.g. offset 4 and length
		// 3 return 7.
		return (short)(offset + len);
	}
	
	/**
     * This method accesses the short value at a specified 2-byte offset within a byte array.
     * If byte[]  a = {0xAA, (byte)0x82, 0x15, 0x44}then getShort(a[], (short)1) returns
     * 0x8215 (a negative value).
     * @param buffer the buffer whose value will be accessed.
     * @param offset the byte offset into the array
     * @return the short value (a signed -16 bit integer).
     */
    public static final short getShort(byte[] buffer, short offset) {
        // The high byte keeps its sign while the low byte is masked to 0..255, so bytes 0x82, 0x15
        // give 0x8215, a negative short.
        return (short)(((short)buffer[offset] << 8) + ((short)buffer[offset+1] & 0xff));
    }
    
    /**
     * This method creates a short value from the two specified bytes. The first argument,
     * byteHigh, specifies the higher order eight bits.
     * @param byteHigh the high order byte
     * @param byteLow the low order byte
     * @return the short value
     */
    public static final short makeShort(byte byteHigh, byte byteLow) {
        // Same combination as getShort: masking the low byte stops its sign from lowering the high
        // byte by one.
        return (short)(((short)byteHigh << 8) + ((short)byteLow & 0xff));
    }

    /**
     * Method to write a short value to the specified 2-byte offset within the byte array.
     * If byte[]  a = {0xAA, 0x55, 0x33, 0x22} then setShort(a[], (short)1, 0xBBCC) sets byte array a to
     * {0xAA, (byte)0xBB, (byte)0xCC, 0x22}.
     * @param buffer the buffer where the value will be written.
     * @param offset the byte offset into the array
     * @param sValue the short value to be set in the byte array
     * @return the offset in the buffer after the short value has been written
     */
    public static final short setShort(byte[] buffer, short offset, short sValue) {
        // Big-endian order: the high byte goes first, so 0xBBCC is stored as 0xBB then 0xCC.
        buffer[offset] = (byte)(sValue >> 8);
        buffer[offset+1] = (byte)sValue;
        // Returns the offset just past the two written bytes.
        return (short)(offset + 2);
    }

}
