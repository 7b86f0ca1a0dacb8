/*
 * Splits outgoing APDUs into fragments that each fit one attribute-protocol message, and parses a
 * received message back into a single fragment. setMtu fixes the body limit (the MTU minus the
 * 3-byte ATT overhead) and the chunk limit (the body minus the 1-byte header). Both limits start
 * at the 23-byte minimum through the instance initializer.
 */
package app.keys;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An APDU fragmenter for mobile to reader communication.
 */
public final class ApduFragmenter2 {

	public static final int MIN_MTU = 23;
	public static final int MAX_MTU = 512;
	/**
	 * Evaluates to 1, so each fragment carries one header byte.
	 */
	public static final int HEADER_LENGTH = Byte.SIZE / Byte.SIZE;
	public static final int ATT_OVERHEAD = 3;
	private int maxBodySize;
	private int maxChunkSize;

	{
		setMtu(MIN_MTU);
	}

	/**
	 * Cuts the input into consecutive pieces of chunkSize bytes, with the last piece possibly
	 * shorter; an empty input gives an empty list.
	 */
	private List<byte[]> splitIntoChunks(byte[] input, int chunkSize) {
		List<byte[]> chunks = new ArrayList<byte[]>();
		ByteArrayInputStream in = new ByteArrayInputStream(input);
		while (in.available() > 0) {
			byte[] chunk = new byte[Math.min(chunkSize, in.available())];
			if (in.read(chunk, 0, chunk.length) != chunk.length) {
				throw new IllegalStateException(
						"Failed to read bytes from input stream while splitting APDU");
			}
			chunks.add(chunk);
		}
		return chunks;
	}

	/**
	 * Creates a Fragment from the received byte array
	 *
	 * @return received fragment
	 */
	public ProtocolV1Fragment parseFragment(byte[] receivedMessageBytes){
		if(receivedMessageBytes.length > maxBodySize){
			throw new IllegalArgumentException(
					"Fragment body max size exceeded. Allowed: " +
							maxBodySize +
							", recieved: " +
							receivedMessageBytes.length);
		}
		// The header byte supplies the fragment type and, in its low five bits, the count value.
		// The remaining bytes become the body, or an empty array for a one-byte message.
		return new ProtocolV1Fragment(
				ProtocolV1Fragment.FragmentType.fromHeaderByte(receivedMessageBytes[0]),
				(byte) (receivedMessageBytes[0] & 0x1F),
				receivedMessageBytes.length > 1 ?
					Arrays.copyOfRange(receivedMessageBytes, 1, receivedMessageBytes.length) :
					new byte[0]);
	}

	/**
	 * Sets the Maximum Transmission Unit (MTU) in bytes for attribute protocol messages.
     * The value must be in the inclusive interval [{@link ApduFragmenter2#MIN_MTU},
     * {@link ApduFragmenter2#MAX_MTU}]
	 */
	public void setMtu(int mtu) {
		if (mtu < MIN_MTU || mtu > MAX_MTU) {
			throw new IllegalArgumentException("Illegal MTU size: " + mtu);
		}
		maxBodySize = mtu - ATT_OVERHEAD;
		maxChunkSize = maxBodySize - HEADER_LENGTH;
	}

	/**
	 * Splits the APDU in fragments.
	 */
	public List<ProtocolV1Fragment> fragment(byte[] apdu) {
		final List<ProtocolV1Fragment> fragments = new ArrayList<>();
		final List<byte[]> chunks = splitIntoChunks(apdu, maxChunkSize);
		final int chunksCount = chunks.size();
		// With the default MTU, a 40-byte APDU becomes chunks of 19, 19 and 2 bytes, giving
		// INITIAL with 2, INTERMEDIATE with 1 and FINAL with 0. The number therefore counts the
		// fragments still to follow. An empty APDU yields no fragments because the loop below runs
		// zero times.
		if (chunksCount == 1) {
            // standalone
			fragments.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.STAND_ALONE, 0, apdu));
		} else {
			for (int i = 0; i < chunksCount; i++) {
				final ProtocolV1Fragment fragment;
                if (i == 0) {
                    // initial
					fragment = new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.INITIAL,
							chunksCount-1,
							chunks.get(i));
                } else if (i == chunksCount - 1) {
                    // final
					fragment = new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.FINAL, 0, chunks.get(i));
				} else { // intermediate
					fragment = new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.INTERMEDIATE, chunksCount-1-i, chunks.get(i));
				}
				fragments.add(fragment);
			}
		}
		return fragments;
	}
}
