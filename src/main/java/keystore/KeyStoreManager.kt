/*
 * Manages keys in the AndroidKeyStore: it creates EC or RSA key pairs under an alias, signs JWTs
 * with their private keys, exports public keys and deletes entries. It also reads a bundled PEM
 * public key. Every operation opens a fresh keystore through getKeyStore, so callers can use
 * createKey and signClaims with the same alias in any order. Failures are reported through
 * ErrorHandler with a numeric code carried in ItsMeError. Most failures are then rethrown, but
 * hasKey, signClaims and getServerPublicKey return a value instead.
 */
package keystore

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.UserNotAuthenticatedException

import app.logging.ErrorHandler

import com.bravora.android.sdk.api.errors.ItsMeError

import io.jsonwebtoken.Jwts

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import java.security.SignatureException
import java.security.cert.CertificateException
import java.security.interfaces.RSAPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import javax.security.auth.x500.X500Principal

object KeyStoreManager {

	/**
	 * Lets callers tell an authentication-related signing failure, such as needing a fresh
	 * biometric prompt, apart from other errors.
	 */
	sealed class SignResult {
		data class Success(val signedJws: String) : SignResult()
		data class NotAuthenticated(val exception: Exception) : SignResult()
		data class Failure(val exception: Exception) : SignResult()
	}

	@Throws(IOException::class)
	private fun readAllBytes(inStream: InputStream) = ByteArrayOutputStream().apply {
		val buf = ByteArray(1024)
		// n starts at 0, so the first write is empty. Each later write copies the bytes just read,
		// and the loop stops before writing when read returns -1.
		var n = 0
		while (n != -1) {
			write(buf, 0, n)
			n = inStream.read(buf)
		}
	}.toByteArray()

	/**
	 * Any exception, including failure to load the keystore, gives false, so a missing key and an
	 * unusable keystore look the same here.
	 */
	fun hasKey(alias: String): Boolean {
		return try {
			val ks = getKeyStore()
			ks.containsAlias(alias)
		} catch (f: Exception) {
			return false
		}
	}

	fun signClaims(
		itsMeError: ItsMeError,
		alias: String,
		claims: Map<String, Any>?
	): SignResult {
		// Sign the claims
		try {
			// Create JWT.

			// Create exp date with timezone == UTC.
			val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
			cal.time = Date()
			// The token expires one minute after signing: a token built at 12:00:30 UTC carries
			// exp 12:01:30.
			cal.add(Calendar.MINUTE, 1)

			val builder = Jwts.builder()
				.claims(claims)
				.expiration(cal.time)

			// Get private key signer.
			val privKey = getKeyStore().getKey(alias, null)
			// jjwt picks the signature algorithm from the key type, RS256 for an RSA key or ES256
			// for a P-256 key.
			builder.signWith(privKey)

			// Build and sign the JWT
			val signedJwt = builder.compact()
			return SignResult.Success(signedJwt)
		} catch (e: Exception) {
			itsMeError.setSubCodeOrAppend("-0113")
			itsMeError.message = "Error signing JWT token [alias=$alias] $e"
			ErrorHandler.emitError(itsMeError)

			// Only the wrapped cause is examined, not e itself. Keystore and jjwt signature
			// errors, or a key that needs fresh authentication, map to NotAuthenticated, and
			// anything else maps to Failure.
			val cause = e.cause
			return if (cause is SignatureException || cause is io.jsonwebtoken.security.SecurityException) {
				SignResult.NotAuthenticated(e)
			} else if (cause is UserNotAuthenticatedException) {
				SignResult.NotAuthenticated(e)
			} else {
				SignResult.Failure(e)
			}
		}
	}

	/** Create key
	 *
	 * @param context App or Activity context
	 * @param alias Name to give to the key
	 * @param type Asymmetric key type
	 * @param authenticationRequired Flag if need authentication before signing with the private key
	 *
	 */
	fun createKey(
		context: Context,
		alias: String,
		type: KeyType,
		authenticationRequired: Boolean = false
	) {
		val error = ItsMeError("-0104")
		try {
			// An existing alias is left untouched and the call returns without error, so its type
			// and auth settings are not changed.
			if (getKeyStore().containsAlias(alias)) {
				error.message = "Keystore ${type.name} key already exists [alias=$alias]"
				ErrorHandler.logError(error)
				return
			}
		} catch (kse: KeyStoreException) {
			error.message = "Error creating ${type.name} Key [alias=$alias] $kse"
			ErrorHandler.logError(error)
			throw kse
		}

		// Each key allows all four purposes, a self-signed certificate with subject CN=alias, and
		// SHA-256 digests.
		val builder = KeyGenParameterSpec
			.Builder(
				alias,
				KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or
					KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
			)
			.setCertificateSubject(X500Principal("CN=$alias"))
			.setDigests(KeyProperties.DIGEST_SHA256)
			.setCertificateSerialNumber(BigInteger.valueOf(1337L))
			.setRandomizedEncryptionRequired(true)

		if (authenticationRequired) {
			builder.setUserAuthenticationRequired(true)

			// On API 30+ each signing needs a strong biometric within the last second. Older
			// versions use a one-second validity window for any user authentication.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				builder.setUserAuthenticationParameters(
					1,
					KeyProperties.AUTH_BIOMETRIC_STRONG
				)
			} else {
				builder.setUserAuthenticationValidityDurationSeconds(1)
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// StrongBox is requested only if the device reports the feature. Failing to set it
				// is only logged, and generation continues without it.
				if (hasStrongBox(context)) {
					try {
						builder.setIsStrongBoxBacked(true)
					} catch (ex: Exception) {
						error.message = "StrongBox Failure - Could not set the StrongBox flag!"
						ErrorHandler.logError(error)
					}
				} else {
					error.message = "StrongBox Failure - The device does not have StrongBox"
					ErrorHandler.logError(error)
				}
			}
		} else {
			builder.setUserAuthenticationRequired(false)
		}

		when (type) {
			KeyType.EC -> {
				// prime256v1 is the NIST P-256 curve.
				builder.setAlgorithmParameterSpec(ECGenParameterSpec("prime256v1"))
			}
			KeyType.RSA -> {
				builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
				builder.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
			}
		}

		val spec = builder.build()

		val gen_error = ItsMeError("-0105")
		try {
			// type.name becomes the JCA algorithm string, so the KeyType names must stay "RSA" and
			// "EC". Generating the pair stores it in AndroidKeyStore under the alias.
			val kpg = KeyPairGenerator.getInstance(type.name, "AndroidKeyStore")
			kpg.initialize(spec)
			kpg.generateKeyPair()
		} catch (nsae: NoSuchAlgorithmException) {
			gen_error.message = "Error generating ${type.name} key [alias=$alias] $nsae"
			ErrorHandler.emitError(gen_error)
			throw nsae
		} catch (noe: NoSuchProviderException) {
			gen_error.message = "Error generating ${type.name} key [alias=$alias] $noe"
			ErrorHandler.emitError(gen_error)
			throw noe
		} catch (iape: InvalidAlgorithmParameterException) {
			gen_error.message = "Error generating ${type.name} key [alias=$alias] $iape"
			ErrorHandler.emitError(gen_error)
			throw iape
		} catch (e: Exception) {
			throw e
		}
	}

	fun deleteKey(alias: String): Boolean {
		val error = ItsMeError("-0110")
		var ret: Boolean = false

		try {
			val ks = getKeyStore()
			// The result is true whenever the alias existed before deletion. If it is still
			// present afterwards, that is emitted as an error, but the result stays true.
			if (ks.containsAlias(alias)) {
				ks.deleteEntry(alias)
				if (ks.containsAlias(alias)) {
					ErrorHandler.emitError(error)
				}
				ret = true
				error.message = "KeyStore deleted Key [alias=$alias]"
				ErrorHandler.logError(error)
			} else {
				error.message = "Key with alias doesn't exist [alias=$alias]"
				ErrorHandler.logError(error)
			}
		} catch (kse: KeyStoreException) {
			error.message = "Error deleting key [alias=$alias] $kse"
			ErrorHandler.emitError(error)
			throw kse
		}
		return ret
	}

	/** Get KeyStore
	 *
	 */
	@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
	fun getKeyStore(): java.security.KeyStore {
		val error = ItsMeError("-0101")
		try {
			// AndroidKeyStore needs load(null, null) before use. Each failure type is emitted with
			// code -0101 and rethrown unchanged.
			val ret = java.security.KeyStore.getInstance("AndroidKeyStore")
			ret.load(null, null)
			return ret
		} catch (kse: KeyStoreException) {
			error.message = "Error creating KeyStore instance" + kse
			ErrorHandler.emitError(error)
			throw kse
		} catch (ce: CertificateException) {
			error.message = "Error creating KeyStore instance" + ce
			ErrorHandler.emitError(error)
			throw ce
		} catch (ioe: IOException) {
			error.message = "Error creating KeyStore instance" + ioe
			ErrorHandler.emitError(error)
			throw ioe
		} catch (nse: NoSuchAlgorithmException) {
			error.message = "Error creating KeyStore instance" + nse
			ErrorHandler.emitError(error)
			throw nse
		}
	}

	fun getPublicKey2(alias: String): PublicKey {
		try {
			val ks = getKeyStore()
			// The public key comes from the self-signed certificate stored with the private key.
			if (ks.containsAlias(alias)) {
				return ks.getCertificate(alias).publicKey
			} else {
				val error = ItsMeError("-0109", message="Public Key with alias doesn't exist [alias=$alias]")
				ErrorHandler.logError(error)
				// This plain Exception is not a KeyStoreException, so it skips the -0108 handler
				// and reaches the caller with only the -0109 log.
				throw Exception()
			}
		} catch (kse: KeyStoreException) {
			val error = ItsMeError("-0108", message="Error getting certificate key [alias=$alias] $kse")
			ErrorHandler.emitError(error)
			throw kse
		}
	}

	fun getPublicKeyPem(alias: String): String {
		// Base64.DEFAULT wraps lines and ends with a newline, which puts the END marker on its own
		// line.
		return "-----BEGIN PUBLIC KEY-----\n" + android.util.Base64.encodeToString(
			getPublicKey2(alias).encoded,
			android.util.Base64.DEFAULT) + "-----END PUBLIC KEY-----"
	}

	/** Get server/workspace public key
	 *
	 * @param context Activity/App context
	 * @return The server/workspace public key as RSAPublicKey or null if error
	 */
	fun getServerPublicKey(context: Context): RSAPublicKey? {
		val error = ItsMeError("-0111")
		try {
			val keyBytes = readPemResource(context,"eguardian_public_key")
			val kf = KeyFactory.getInstance("RSA")
			val spec = X509EncodedKeySpec(keyBytes)
			// Expects an X.509 SubjectPublicKeyInfo body. A missing resource, bad encoding or
			// non-RSA key is emitted with code -0111 and yields null.
			return kf.generatePublic(spec) as RSAPublicKey
		} catch(e: Exception) {
			error.message = "Error getting RSAPublicKey from pem file " + e
			ErrorHandler.emitError(error)
		}
		return null
	}

	fun hasStrongBox(context: Context): Boolean {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			context.packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)
		} else {
			false
		}
	}

	@Throws(IOException::class)
	fun readPemResource(context: Context, resource: String?): ByteArray {
		// getIdentifier returns 0 for an unknown name, and openRawResource then throws
		// Resources.NotFoundException.
		val resourceId: Int = context.resources.getIdentifier(resource, "raw", context.packageName)
		val inputStream: InputStream = context.resources.openRawResource(resourceId)
		val pemString: String = String(readAllBytes(inputStream), Charsets.UTF_8)

		// Multiline and dotall modes let group 1 capture everything between the BEGIN and END
		// marker lines. replaceFirst keeps only that body, and text without markers passes through
		// whole.
		val pataron: java.util.regex.Pattern = java.util.regex.Pattern.compile("(?m)(?s)^---*BEGIN.*---*$(.*)^---*END.*---*$.*")
		val base64: String = pataron.matcher(pemString).replaceFirst("$1")

		// Both decoders accept the line breaks left inside the PEM body.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			java.util.Base64.getMimeDecoder().decode(base64)
		} else {
			android.util.Base64.decode(base64, android.util.Base64.DEFAULT)
		}
	}
}
