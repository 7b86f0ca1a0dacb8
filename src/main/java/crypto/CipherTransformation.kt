/*
 * Names the cipher transformation strings used for AES and RSA keystore operations.
 */
package crypto

/**
 * Тип алгоритма шифрования
 *
 */
enum class CipherTransformation(val typeName: String) {
    AES("AES/CBC/PKCS7Padding"),
    RSA("RSA/ECB/PKCS1Padding")
}
