package callbacks

/**
 * Outcomes of the passcode screen reported to its host.
 */
interface PasscodeCallbacks {
    /** The entered passcode unlocked the app. */
    fun onUnlocked()

    /** A new or changed passcode was stored. */
    fun onPasscodeCompleted()

    /** The stored passcode was removed. */
    fun onPasscodeRemoved()

    /** The user skipped setting a passcode. */
    fun onSkipRequested()
}
