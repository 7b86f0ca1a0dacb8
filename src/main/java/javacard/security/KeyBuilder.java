/*
 * Builds key objects from a type code and a bit length. buildKey maps each TYPE_ code to a
 * concrete key class. For symmetric and EC types it first rejects lengths outside a fixed set,
 * while RSA and DSA lengths reach their constructors with no check here. The instance is held as
 * the shared base class and returned as a Key.
 */
package javacard.security;

import app.keys.BaseKeyImpl;
import keys.DsaPrivateKeyImpl;
import keys.DsaPublicKeyImpl;
import app.keys.EcPrivateKeyImpl;
import app.keys.EcPublicKeyImpl;
import app.keys.RsaCrtPrivateKeyImpl;
import keys.RsaKeyImpl;
import keys.SymmetricKeyImpl;

public class KeyBuilder {

	/**
	 * Type codes run from 0x01 to 0x0f, and buildKey switches on them.
	 */
	public static final byte TYPE_DES_TRANSIENT_RESET = 0x01;

	public static final byte TYPE_DES_TRANSIENT_DESELECT = 0x02;

	public static final byte TYPE_DES = 0x03;

	public static final byte TYPE_RSA_PUBLIC = 0x04;

	public static final byte TYPE_RSA_PRIVATE = 0x05;

	public static final byte TYPE_RSA_CRT_PRIVATE = 0x06;

	public static final byte TYPE_DSA_PUBLIC = 0x07;

	public static final byte TYPE_DSA_PRIVATE = 0x08;

	public static final byte TYPE_EC_F2M_PUBLIC = 0x09;

	public static final byte TYPE_EC_F2M_PRIVATE = 0x0a;

	public static final byte TYPE_EC_FP_PUBLIC = 0x0b;

	public static final byte TYPE_EC_FP_PRIVATE = 0x0c;

	public static final byte TYPE_AES_TRANSIENT_RESET = 0x0d;

	public static final byte TYPE_AES_TRANSIENT_DESELECT = 0x0e;

	public static final byte TYPE_AES = 0x0f;

	/**
	 * Lengths are in bits, so LENGTH_DES of 64 is an 8-byte key and LENGTH_DES3_2KEY of 128 is 16
	 * bytes.
	 */
	public static final short LENGTH_DES = (short)64;

	public static final short LENGTH_DES3_2KEY = (short)128;

	public static final short LENGTH_DES3_3KEY = (short)192;

	public static final short LENGTH_AES_128 = (short)128;

	public static final short LENGTH_AES_192 = (short)192;

	public static final short LENGTH_AES_256 = (short)256;

	public static final short LENGTH_RSA_512 = (short)512;

	public static final short LENGTH_RSA_736 = (short)736;

	public static final short LENGTH_RSA_768 = (short)768;

	public static final short LENGTH_RSA_896 = (short)896;

	public static final short LENGTH_RSA_1024 = (short)1024;

	public static final short LENGTH_RSA_1280 = (short)1280;

	public static final short LENGTH_RSA_1536 = (short)1536;

	public static final short LENGTH_RSA_1984 = (short)1984;

	public static final short LENGTH_RSA_2048 = (short)2048;

	public static final short LENGTH_DSA_512 = (short)512;

	public static final short LENGTH_DSA_768 = (short)768;

	public static final short LENGTH_DSA_1024 = (short)1024;

	public static final short LENGTH_EC_F2M_113 = (short)113;

	public static final short LENGTH_EC_F2M_131 = (short)131;

	public static final short LENGTH_EC_F2M_163 = (short)163;

	public static final short LENGTH_EC_F2M_193 = (short)193;

	public static final short LENGTH_EC_FP_112 = (short)112;

	public static final short LENGTH_EC_FP_128 = (short)128;

	public static final short LENGTH_EC_FP_160 = (short)160;

	public static final short LENGTH_EC_FP_192 = (short)192;

	/**
	 * Each call returns a new key. An unknown keyType raises NO_SUCH_ALGORITHM, and a bad length
	 * for a checked type raises ILLEGAL_VALUE.
	 */
	public static Key buildKey(byte keyType, short keyLength, boolean keyEncryption) {
		BaseKeyImpl keyInstance = null;
		switch (keyType) {
			// RSA public and private keys share one class, told apart by the boolean: false for
			// public, true for private.
			case TYPE_RSA_PUBLIC:
				keyInstance = new RsaKeyImpl(false, keyLength);
				break;
			case TYPE_RSA_PRIVATE:
				keyInstance = new RsaKeyImpl(true, keyLength);
				break;
			case TYPE_RSA_CRT_PRIVATE:
				keyInstance = new RsaCrtPrivateKeyImpl(keyLength);
				break;
			case TYPE_DSA_PRIVATE:
				keyInstance = new DsaPrivateKeyImpl(keyLength);
				break;
			case TYPE_DSA_PUBLIC:
				keyInstance = new DsaPublicKeyImpl(keyLength);
				break;
			// All three DES variants fall through to one length check and pass their own keyType
			// to SymmetricKeyImpl, so the variant is kept.
			case TYPE_DES_TRANSIENT_DESELECT:
			case TYPE_DES_TRANSIENT_RESET:
			case TYPE_DES:
				// Accepts 64, 128 or 192 bits; for example, 112 fails here and raises
				// ILLEGAL_VALUE.
				if (!(keyLength == (short)64 || keyLength == (short)128 || keyLength == (short)192))
					CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
				keyInstance = new SymmetricKeyImpl(keyType, keyLength);
				break;
			// The AES variants share one check that accepts 128, 192 or 256 bits, then pass their
			// own keyType on.
			case TYPE_AES_TRANSIENT_DESELECT:
			case TYPE_AES_TRANSIENT_RESET:
			case TYPE_AES:
				if (!(keyLength == (short)128 || keyLength == (short)192 || keyLength == (short)256))
					CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
				keyInstance = new SymmetricKeyImpl(keyType, keyLength);
				break;
			// Binary-field EC lengths must be 113, 131, 163 or 193, and the private case repeats
			// the same check.
			case TYPE_EC_F2M_PUBLIC:
				if (!(keyLength == (short)113 || keyLength == (short)131 || keyLength == (short)163 || keyLength == (short)193))
					CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
				keyInstance = new EcPublicKeyImpl(keyType, keyLength);
				break;
			case TYPE_EC_F2M_PRIVATE:
				if (!(keyLength == (short)113 || keyLength == (short)131 || keyLength == (short)163 || keyLength == (short)193))
					CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
				keyInstance = new EcPrivateKeyImpl(keyType, keyLength);
				break;
			// Prime-field EC lengths also allow 256, beyond the four LENGTH_EC_FP_ constants.
			case TYPE_EC_FP_PUBLIC:
				if (!(keyLength == (short)112 || keyLength == (short)128 || keyLength == (short)160 ||
				      keyLength == (short)192 || keyLength == (short)256))
					CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
				keyInstance = new EcPublicKeyImpl(keyType, keyLength);
				break;
			case TYPE_EC_FP_PRIVATE:
				if (!(keyLength == (short)112 || keyLength == (short)128 || keyLength == (short)160 ||
				      keyLength == (short)192 || keyLength == (short)256))
					CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
				keyInstance = new EcPrivateKeyImpl(keyType, keyLength);
				break;
			// The compiler treats throwIt as an ordinary call, so the break and the final return
			// of keyInstance are still needed; keyInstance is still null on this path.
			default:
				CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
				break;
		}
		return keyInstance;
	}
	
}
