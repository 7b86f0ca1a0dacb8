/*
 * Private EC key contract adding buffer-based get and set of the S value.
 */
package javacard.security;

public interface ECPrivateKey extends PrivateKey, ECKey {
	
	short getS(byte[] buffer, short offset);

	void setS(byte[] buffer, short offset, short length);

}
