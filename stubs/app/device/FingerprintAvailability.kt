/*
 * Stand-in for the vendor fingerprint SDK's availability check (the Samsung Pass SDK is not
 * served): this device has no vendor fingerprint hardware.
 */
package app.device

object FingerprintAvailability {
    fun isAvailable(): Boolean = false

    fun isSpassSupported(): Boolean = false
}
