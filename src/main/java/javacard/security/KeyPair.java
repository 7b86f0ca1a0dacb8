package javacard.security;

import app.keys.KeyPairImpl;

public final class KeyPair {

	public static final byte ALG_RSA = 0x01;

	public static final byte ALG_RSA_CRT = 0x02;

	public static final byte ALG_DSA = 0x03;

	public static final byte ALG_EC_F2M = 0x04;

	public static final byte ALG_EC_FP = 0x05;
	
	
	/**
	 * All key pair behaviour is delegated to this object, created in either constructor.
	 */
	private KeyPairImpl impl;

	/**
	 * Pair whose keys are created by the implementation from the algorithm code and length.
	 */
	public KeyPair(byte algorithm, short keyLength) {
		this.impl = new KeyPairImpl(algorithm, keyLength);
	}
	
    /**
     * Wraps existing keys; genKeyPair then works on these keys.
     */
    public KeyPair(PublicKey publicKey, PrivateKey privateKey) {
    	this.impl = new KeyPairImpl(publicKey, privateKey);
    }

	/**
	 * Generates a new key pair.
	 */
	public final void genKeyPair() {
		// Generates new key values for the pair held by impl.
		this.impl.generateKeyPair();
	}
	
	/**
	 * Returns the private component of this KeyPair.
	 * @return PrivateKey object
	 */
	public PrivateKey getPrivate() {
		return this.impl.getPrivateKey();
	}

	/**
	 * Returns the public component of this KeyPair.
	 * @return public key
	 */
	public PublicKey getPublic() {
		return this.impl.getPublicKey();
	}

}
