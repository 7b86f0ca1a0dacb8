package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

/**
 * Factory providing access to various crypto services.
 */
public final class CryptoFactory {

    /**
     * @see #sessionCrypto(SessionEstablishmentResult)
     */
    public static SessionCrypto sessionCrypto(
            EncryptionAlgorithm encryptionAlgorithm,
            HashAlgorithm hashAlgorithm,
            AuthenticationResult authenticationResult) {

        // Session keys and the initial counter are derived from the authentication result, and the
        // resulting instance has no KEK keys until staticKekKeys is called.
        return SessionCryptoImpl
                .createSessionEncryptionService(encryptionAlgorithm,
                        hashAlgorithm, authenticationResult);
    }

    /**
     * Creates {@link SessionCrypto} with keys from {@link SessionEstablishmentResult}.
     *
     * @param result
     *         established session keys and send sequence counter
     * @return session crypto with the established keys
     */
    public static SessionCrypto sessionCrypto(SessionEstablishmentResult result) {
        // This rebuilds a session from keys that already exist, including the KEK pair when both
        // halves are present. The counter is taken as given, so both sides must agree on its
        // value.
        return new SessionCryptoImpl(
                result.encryptionAlgorithm(),
                result.derivationResult().encryptionKey(),
                result.derivationResult().macKey(),
                result.derivationResult().kekEncryptionKey(),
                result.derivationResult().kekMacKey(),
                result.sendSequenceCounter());
    }

    private CryptoFactory() {
    }
}
