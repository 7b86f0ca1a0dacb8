/*
 * Abstract random-byte source whose factory picks a pseudo-random or a secure-random
 * implementation by code. Callers may seed it, then fill buffers with generateData.
 */
package javacard.security;

import keys.PseudoRandomImpl;
import keys.SecureRandomImpl;

public abstract class RandomData {

	public static final byte ALG_PSEUDO_RANDOM = 0x01;

	public static final byte ALG_SECURE_RANDOM = 0x02;

	/**
	 * Codes other than 0x01 and 0x02 raise NO_SUCH_ALGORITHM.
	 */
	public static final RandomData getInstance(byte algorithm) {
		switch (algorithm) {
			case ALG_PSEUDO_RANDOM:
				return new PseudoRandomImpl();
			case ALG_SECURE_RANDOM:
				return new SecureRandomImpl();
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
				return null;
		}
	}

	protected RandomData() {
	}

	public abstract void generateData(byte[] buffer, short offset, short length);

	public abstract void setSeed(byte[] seed, short offset, short length);

}
