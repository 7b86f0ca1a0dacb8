package app.biometric

/** One fingerprint prompt: started by authenticate, stopped by cancel. */
interface FingerprintAuthHelper {
    /**
     * Starts listening for a fingerprint.
     */
    fun authenticate()
    /**
     * Stops a prompt that authenticate started.
     */
    fun cancel()
}
