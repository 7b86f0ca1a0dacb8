package com.bravora.accepttofidocore.client

import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.util.encoders.Base64
import org.spongycastle.x509.X509V1CertificateGenerator
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.spec.ECGenParameterSpec
import java.util.Date
import javax.security.auth.x500.X500Principal

/**
 * The authenticators' basic attestation: a P-256 key and its self-signed certificate (DER,
 * Base64), made once per process.
 */
object AttestCert {
    /**
     * The provider instance is passed to each call, so it need not be installed globally.
     */
    private val provider = BouncyCastleProvider()

    /**
     * The key is made on first use and kept only in memory, so each process gets a new attestation
     * key.
     */
    private val keyPair: KeyPair by lazy {
        val generator = KeyPairGenerator.getInstance("EC", provider)
        generator.initialize(ECGenParameterSpec("secp256r1"))
        generator.generateKeyPair()
    }

    val privateKey: PrivateKey get() = keyPair.private

    val base64DERCert: String by lazy {
        val name = X500Principal("CN=Acceptto FIDO UAF Attestation")
        val now = System.currentTimeMillis()
        val generator = X509V1CertificateGenerator()
        // The serial is the creation time in milliseconds.
        generator.setSerialNumber(BigInteger.valueOf(now))
        generator.setIssuerDN(name)
        generator.setSubjectDN(name)
        // Validity starts a minute back, so a verifier whose clock is slightly behind still
        // accepts it.
        generator.setNotBefore(Date(now - 60_000))
        // Ten 365-day years is 315,360,000,000 ms. The 10L makes the product Long so it does not
        // overflow Int.
        generator.setNotAfter(Date(now + 10L * 365 * 24 * 3600 * 1000))
        generator.setPublicKey(keyPair.public)
        generator.setSignatureAlgorithm("SHA256withECDSA")
        Base64.toBase64String(generator.generate(keyPair.private).encoded)
    }
}
