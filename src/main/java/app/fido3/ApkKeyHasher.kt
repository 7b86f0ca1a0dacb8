package app.fido3

import android.content.pm.PackageInfo
import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory

/**
 * The UAF facet id of an Android app: "android:apk-key-hash:" and the SHA-1 of its signing
 * certificate, Base64 without padding.
 */
object ApkKeyHasher {
    fun computeSigningHash(packageInfo: PackageInfo): String {
        // Only the first signer counts. A PackageInfo without signatures fails here.
        val certificate = CertificateFactory.getInstance("X509")
            .generateCertificate(ByteArrayInputStream(packageInfo.signatures[0].toByteArray()))
        // Hashes the certificate's DER encoding.
        val hash = MessageDigest.getInstance("SHA1").digest(certificate.encoded)
        // The 20-byte SHA-1 gives 27 Base64 characters without padding, all on one line.
        return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
