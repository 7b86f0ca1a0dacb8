/*
 * Runs a set of SecureRandom fixes at most once per process and wraps any failure in
 * SecureRandomFixException.
 */
package app.security;

public class SecureRandomFixer {
    private static boolean patched;

    public static class SecureRandomFixException extends RuntimeException {
        public SecureRandomFixException(Throwable throwable) {
            super("Error fixing the Android's SecureRandom", throwable);
        }
    }

    /**
     * Applies the SecureRandom fixes once; any failure is rethrown as a
     * {@link SecureRandomFixException}.
     */
    public static synchronized void ensurePatched() {
        if (patched) {
            return;
        }

        try {
            applyFirstFix();
            applySecondFix();
        } catch (Throwable e) {
            throw new SecureRandomFixException(e);
        }

        // Set only after both steps succeed, so a call that throws leaves patched false and the
        // next call tries again.
        patched = true;
    }

    private static void applyFirstFix() {
    }

    private static void applySecondFix() {
    }
}
