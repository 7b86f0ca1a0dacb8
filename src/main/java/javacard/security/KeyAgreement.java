/*
 * Abstract key-agreement contract whose factory builds an EcKeyAgreementImpl. Callers init it with
 * a private key, then call generateSecret.
 */
package javacard.security;

import app.keys.EcKeyAgreementImpl;

public abstract class KeyAgreement {

	public static final byte ALG_EC_SVDP_DH = 0x01;

	public static final byte ALG_EC_SVDP_DHC = 0x02;

	public static final byte ALG_EC_SVDP_DH_PLAIN = 0x03;

	/**
	 * The algorithm byte is handed to the constructor with no check here.
	 */
	public static final KeyAgreement getInstance(byte algorithm, boolean transients) {
		return new EcKeyAgreementImpl(algorithm);
	}

	protected KeyAgreement() {
	}

	public abstract byte getAlgorithm();

	public abstract void init(PrivateKey key);

	public abstract short generateSecret(byte[] secBuf, short secOff, short secLen, byte[] outBuf, short outOff);

}
