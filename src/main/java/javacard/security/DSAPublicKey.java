/*
 * Public DSA key contract adding buffer-based get and set of the Y value.
 */
package javacard.security;

public interface DSAPublicKey extends PublicKey, DSAKey {
	
	short getY(byte[] buffer, short offset);

	void setY(byte[] buffer, short offset, short length);

}
