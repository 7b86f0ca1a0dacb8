/*
 * Keeps one process-wide BaseRandom built from a SeedProvider and a PatchedSecureRandom, created
 * lazily on the first getInstance call.
 */
package app.security;

import entropy.SeedProvider;
import cipher.BaseRandom;

/**
 * Random source for Android backed by a secure random.
 */
public class RandomSource extends BaseRandom {
    private static RandomSource instance;

    private RandomSource() {
        super(new SeedProvider(), new PatchedSecureRandom());
    }

    /**
     * Synchronized so that racing first calls still build a single instance.
     */
    public static synchronized RandomSource getInstance() {
        if (instance == null) {
            instance = new RandomSource();
        }
        return instance;
    }
}
