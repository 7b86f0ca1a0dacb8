/*
 * Abstract message-digest contract whose factory returns a MessageDigestImpl for the requested
 * code. Callers feed data with update and finish with doFinal.
 */
package javacard.security;

import keys.MessageDigestImpl;

public abstract class MessageDigest {

	public static final byte ALG_SHA = 0x01;

	public static final byte ALG_MD5 = 0x02;

	public static final byte ALG_RIPEMD160 = 0x03;

	public static final byte ALG_SHA_256 = 0x04;

	/**
	 * Output size in bytes for ALG_SHA: 20.
	 */
	public static final short LENGTH_SHA = 20;
	
	/**
	 * A true externalAccess is rejected; any other call passes the algorithm to the implementation
	 * with no check here.
	 */
	public static final MessageDigest getInstance(byte algorithm, boolean externalAccess) {
		if (externalAccess)
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		return new MessageDigestImpl(algorithm);
	}
	
	protected MessageDigest() {
	}
	
	public abstract byte getAlgorithm();
	
	public abstract byte getLength();
	
	public abstract void reset();
	
	public abstract void update(byte[] inBuff, short inOffset, short inLength);
	
	public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset);

}
