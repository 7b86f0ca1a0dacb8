package app.security;

import java.security.SecureRandom;

public class PatchedSecureRandom extends SecureRandom {
    @Override
    public synchronized void nextBytes(byte[] buffer) {
        // Ensure needed patches in order to get bytes from SecureRandom.
        SecureRandomFixer.ensurePatched();
        // If patching fails, SecureRandomFixException propagates and the buffer is left unfilled.
        super.nextBytes(buffer);
    }
}
