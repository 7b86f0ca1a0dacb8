package app.biometric

/** The outcome of a fingerprint prompt. */
interface AuthenticationCallback {
    /**
     * The prompt accepted the fingerprint.
     */
    fun onAuthenticated()
    /**
     * The prompt rejected the attempt.
     */
    fun onFailed()
}
