package events

/** How an authenticator's user-verification screen reports its outcome. */
interface AuthenticatorListener2 {
    fun onAuthenticationSuccess()
    /**
     * Failure and cancel are reported separately, so a cancel does not come with an error.
     */
    fun onAuthenticationFailure(error: String)
    fun onAuthenticationCancel()
}
