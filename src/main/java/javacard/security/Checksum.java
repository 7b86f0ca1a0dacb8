/*
 * Provides CRC checksums through a factory that picks a concrete implementation by algorithm code.
 * Callers then drive the returned object through init, update and doFinal, which subclasses must
 * implement.
 */
package javacard.security;

import keys.Crc16ChecksumImpl;
import keys.Crc32ChecksumImpl;

public abstract class Checksum {

	public static final byte ALG_ISO3309_CRC16 = 0x01;

	public static final byte ALG_ISO3309_CRC32 = 0x02;

	/**
	 * A true externalAccess is rejected before the algorithm is examined. Codes 0x01 and 0x02 each
	 * get a fresh instance.
	 */
	public static final Checksum getInstance(byte algorithm, boolean externalAccess) {
		if (externalAccess)
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);

		switch(algorithm) {
			case ALG_ISO3309_CRC16:
				return new Crc16ChecksumImpl();
			case ALG_ISO3309_CRC32:
				return new Crc32ChecksumImpl();
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
				return null;
		}
	}
	
	protected Checksum() {
	}

	public abstract byte getAlgorithm();

	public abstract void init(byte[] sBuffer, short sOffset, short sLength);

	public abstract void update(byte[] inBuff, short inOffset, short inLength);

	public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] zBuff, short zOffset);

}
