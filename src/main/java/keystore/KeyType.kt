/*
 * Lists the key algorithms createKey supports; each name doubles as the JCA algorithm string.
 */
package keystore

enum class KeyType {
	RSA,
	EC
}
