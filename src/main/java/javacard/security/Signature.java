/*
 * Abstract signature contract whose factory maps algorithm codes to one of two implementation
 * classes. Callers init with a key and MODE_SIGN or MODE_VERIFY, may feed data through update,
 * then finish with sign or verify over the last chunk. Codes defined here but missing from the
 * switch are rejected, such as ALG_DSA_SHA and the PSS variants.
 */
package javacard.security;

import app.keys.EcdsaSignatureImpl;
import keys.GenericSignatureImpl;

public abstract class Signature {

	public static final byte ALG_DES_MAC4_NOPAD = 0x01;

	public static final byte ALG_DES_MAC8_NOPAD = 0x02;

	public static final byte ALG_DES_MAC4_ISO9797_M1 = 0x03;

	public static final byte ALG_DES_MAC8_ISO9797_M1 = 0x04;

	public static final byte ALG_DES_MAC4_ISO9797_M2 = 0x05;

	public static final byte ALG_DES_MAC8_ISO9797_M2 = 0x06;

	public static final byte ALG_DES_MAC4_PKCS5 = 0x07;

	public static final byte ALG_DES_MAC8_PKCS5 = 0x08;

	public static final byte ALG_RSA_SHA_ISO9796 = 0x09;

	public static final byte ALG_RSA_SHA_PKCS1 = 0x0a;

	public static final byte ALG_RSA_MD5_PKCS1 = 0x0b;

	public static final byte ALG_RSA_RIPEMD160_ISO9796 = 0x0c;

	public static final byte ALG_RSA_RIPEMD160_PKCS1 = 0x0d;

	public static final byte ALG_DSA_SHA = 0x0e;

	public static final byte ALG_RSA_SHA_RFC2409 = 0x0f;

	public static final byte ALG_RSA_MD5_RFC2409 = 0x10;

	public static final byte ALG_ECDSA_SHA = 0x11;

	public static final byte ALG_AES_MAC_128_NOPAD = 0x12;

	public static final byte ALG_DES_MAC4_ISO9797_1_M2_ALG3 = 0x13;

	public static final byte ALG_DES_MAC8_ISO9797_1_M2_ALG3 = 0x14;

	public static final byte ALG_RSA_SHA_PKCS1_PSS = 0x15;

	public static final byte ALG_RSA_MD5_PKCS1_PSS = 0x16;

	public static final byte ALG_RSA_RIPEMD160_PKCS1_PSS = 0x17;

	public static final byte ALG_ECDSA_SHA_256 = 0x18;

	/**
	 * This code is negative, -0x2f, so it is the only constant outside the 0x01 to 0x18 run.
	 */
	public static final byte ALG_RSA_SHA_ISO9796_MR = -0x2f;

	/**
	 * Mode values passed to init to choose between signing and verification.
	 */
	public static final byte MODE_SIGN = 0x01;

	public static final byte MODE_VERIFY = 0x02;

	/**
	 * A true external is rejected before the code is examined, and each accepted code gets a new
	 * instance.
	 */
	public static final Signature getInstance(byte algorithm, boolean external) {
		if (external)
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);

		switch (algorithm) {
			// DES and AES MAC codes, 4-byte and 8-byte alike, all go to GenericSignatureImpl,
			// which receives the code.
			case ALG_DES_MAC4_NOPAD:
			case ALG_DES_MAC4_ISO9797_M1:
			case ALG_DES_MAC4_ISO9797_M2:
			case ALG_DES_MAC4_PKCS5:
			case ALG_DES_MAC8_NOPAD:
			case ALG_DES_MAC8_ISO9797_M1:
			case ALG_DES_MAC8_ISO9797_M2:
			case ALG_DES_MAC8_PKCS5:
			case ALG_AES_MAC_128_NOPAD:
				return new GenericSignatureImpl(algorithm);
			// The ECDSA codes and the listed RSA codes all go to EcdsaSignatureImpl, which
			// receives the code.
			case ALG_ECDSA_SHA:
			case ALG_ECDSA_SHA_256:
			case ALG_RSA_SHA_ISO9796:
			case ALG_RSA_SHA_PKCS1:
			case ALG_RSA_MD5_PKCS1:
			case ALG_RSA_RIPEMD160_ISO9796:
			case ALG_RSA_RIPEMD160_PKCS1:
				return new EcdsaSignatureImpl(algorithm);
			// Unlisted codes end here, including ALG_RSA_SHA_RFC2409 and ALG_RSA_SHA_ISO9796_MR;
			// the null return only keeps the method compiling.
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
				return null;
		}
	}

	protected Signature() {
	}

	public abstract byte getAlgorithm();
	
	public abstract short getLength();
	
	public abstract void init(Key theKey, byte theMode);
	
	/**
	 * This overload also passes a byte range, bArray from bOff for bLen bytes, along with the key
	 * and mode.
	 */
	public abstract void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen);
	
	public abstract short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset);

	public abstract void update(byte[] inBuff, short inOffset, short inLength);

	/**
	 * verify takes an explicit sigLength for the signature held in sigBuff.
	 */
	public abstract boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength);

}
