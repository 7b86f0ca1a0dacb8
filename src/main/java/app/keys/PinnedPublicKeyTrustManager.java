/*
 * Accepts a server certificate chain only when the platform's default trust managers accept it and
 * the leaf certificate's encoded public key, printed as hex, matches the pinned string.
 * checkServerTrusted runs three stages in order: argument and auth-type checks, the delegated
 * chain check, then the key comparison.
 */
package app.keys;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinnedPublicKeyTrustManager implements X509TrustManager {

    private final String pinnedPublicKey;

    /**
     * The pin must be non-empty because it is compared against every leaf key.
     */
    public PinnedPublicKeyTrustManager(String pinnedPublicKey) {
        if (pinnedPublicKey == null || pinnedPublicKey.isEmpty()) {
            throw new IllegalArgumentException("pinnedPublicKey");
        }
        this.pinnedPublicKey = pinnedPublicKey;
    }

    private void validateCertificateArray(X509Certificate[] x509CertificateArray, String string) throws CertificateException {
        if (x509CertificateArray == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        if (x509CertificateArray.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }
        // Auth types are compared ignoring case, and any type not listed raises
        // CertificateException. A null or empty array raises IllegalArgumentException instead.
        if (!("RSA".equalsIgnoreCase(string) || "".equalsIgnoreCase(string) || "ECDHE_RSA".equalsIgnoreCase(string))) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509CertificateArray, String string) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509CertificateArray, String string) throws CertificateException {
        this.validateCertificateArray(x509CertificateArray, string);
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                (String) ""
            );
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagerArray = trustManagerFactory.getTrustManagers();
            // Every returned trust manager must accept the chain, and the first rejection ends the
            // check.
            for (TrustManager trustManager: trustManagerArray) {
                ((X509TrustManager) trustManager).checkServerTrusted(x509CertificateArray, string);
            }
        } catch (Exception e) {
            // Failures from the delegated check are wrapped, so callers only ever see
            // CertificateException.
            throw new CertificateException(e);
        }
        RSAPublicKey rSAPublicKey = (RSAPublicKey) x509CertificateArray[0].getPublicKey();
        // Signum 1 reads the bytes as unsigned, and toString(16) drops leading zeros. For example,
        // bytes 0x0A 0xFF become "aff", so the pin must omit leading zeros too.
        BigInteger bigInteger = new BigInteger(1, rSAPublicKey.getEncoded());
        String string2 = bigInteger.toString(16);
        if (!this.pinnedPublicKey.equalsIgnoreCase(string2)) {
            throw new CertificateException("checkServerTrusted: Expected public key: " + this.pinnedPublicKey + ", got public key:" + string2);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
