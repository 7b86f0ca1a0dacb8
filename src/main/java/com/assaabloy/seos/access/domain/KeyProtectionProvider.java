package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for wrapping and unwrapping keys with a specific key
 * protection mechanism.
 */
public abstract class KeyProtectionProvider {

    /**
     * Protects the provided key.
     * 
     * @param unprotectedKey
     *            Key to be protected.
     * @return An {@link AdfKeysetProtectedKey} instance containing wrapped key
     *         and key reference.
     */
    public abstract AdfKeysetProtectedKey protect(SymmetricKey unprotectedKey);

    /**
     * Protects the provided EC private key.
     * 
     * @param unprotectedKey
     *            A EC private key to be protected.
     * @return An {@link AdfKeysetProtectedKey} instance containing wrapped key
     *         and key reference.
     */
    public abstract AdfKeysetProtectedKey protect(EccPrivateKey unprotectedKey);

    /**
     * Restores the provided protected key.
     * 
     * @param protectedKey
     *            Wrapped key and key reference.
     * @return Unwrapped key.
     */
    public abstract SymmetricKey unwrap(AdfKeysetProtectedKey protectedKey);

    /**
     * Restores the provided protected EC key.
     * 
     * @param protectedKey
     *            EC private key and key reference.
     * @return Unwrapped EC private key.
     */
    public abstract EccPrivateKey unwrapEcc(AdfKeysetProtectedKey protectedKey);

    /**
     * Protects each key of the provided list.
     * 
     * @param unprotectedKeys
     *            List of keys to be protected.
     * @return A protected key instance containing wrapped key and key reference
     *         for each key in the input list.
     */
    public List<AdfKeysetProtectedKey> protect(List<SymmetricKey> unprotectedKeys) {

        // The result keeps input order, so the i-th protected key belongs to the i-th input key.
        // An empty input gives an empty list, and a null input throws.
        List<AdfKeysetProtectedKey> protectedKeys = new ArrayList<AdfKeysetProtectedKey>(
                unprotectedKeys.size());
        for (SymmetricKey key : unprotectedKeys) {
            // Each key goes through the abstract single-key protect, so the subclass controls the
            // wrapping; if one key fails, the whole call fails and no partial list is returned.
            protectedKeys.add(protect(key));
        }

        return protectedKeys;
    }

    /**
     * Restores each key of the provided list of protected keys.
     * 
     * @param protectedKeys
     *            List of wrapped keys.
     * @return A list of unwrapped keys.
     */
    public List<SymmetricKey> unwrap(List<AdfKeysetProtectedKey> protectedKeys) {

        // The output order follows the input order, so callers can match each unwrapped key to its
        // protected entry by index.
        List<SymmetricKey> keys = new ArrayList<SymmetricKey>(
                protectedKeys.size());
        for (AdfKeysetProtectedKey key : protectedKeys) {
            keys.add(unwrap(key));
        }

        return keys;
    }
}
