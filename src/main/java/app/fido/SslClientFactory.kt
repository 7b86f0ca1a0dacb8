/*
 * Builds an OkHttpClient whose TLS connections trust only the certificates parsed from the given
 * text, instead of the platform's default trust store.
 */
package app.fido

import okio.Buffer
import okhttp3.OkHttpClient
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslClientFactory {
    /**
     * trustedCert may hold several certificates. Each one becomes a trust anchor in an in-memory
     * keystore under the aliases "0", "1" and so on.
     */
    fun createClient(trustedCert: String): OkHttpClient {
        val certIs = Buffer()
            .writeUtf8(trustedCert)
            .inputStream()

        val certFactory = CertificateFactory.getInstance("X.509")
        val cert = certFactory.generateCertificates(certIs)
        // Empty input is rejected here. Malformed input makes generateCertificates throw a
        // CertificateException before this check is reached.
        if (cert.isEmpty()) {
            throw IllegalArgumentException("Trusted certificate is invalid")
        }

        val password = "password".toCharArray()
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with a null stream creates an empty keystore instead of reading one from
        // storage.
        keyStore.load(null, password)

        var alias = 0
        for (certificate in cert) {
            keyStore.setCertificateEntry(alias++.toString(), certificate)
        }

        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, password)

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Trust managers built from this keystore accept only server chains anchored at the given
        // certificates.
        trustManagerFactory.init(keyStore)

        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(keyManagerFactory.keyManagers, trustManagerFactory.trustManagers, null)


        val sslSocketFactory = sslContext.socketFactory
        // OkHttp needs the X509TrustManager together with the socket factory, and the first trust
        // manager is used.
        val trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager

        val httpClient = OkHttpClient.Builder()
            .sslSocketFactory(sslSocketFactory, trustManager)
            .build()
        return httpClient
    }
}
