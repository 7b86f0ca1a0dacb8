/*
 * Immutable holder of four identifier strings for a registered key, each read through its own
 * getter.
 */
package auth2

class RegistrationRecord(
    private val appID: String,
    private val callerID: String,
    private val keyID: String,
    private val keyHandle: String
) {
    fun getAppID(): String = appID

    fun getCallerID(): String = callerID

    fun getKeyHandle(): String = keyHandle

    fun getKeyID(): String = keyID
}
