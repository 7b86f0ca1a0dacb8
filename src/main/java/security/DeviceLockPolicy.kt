/*
 * Lists three lock-security levels: insecure, secure device and secure key manager.
 */
package security

enum class DeviceLockPolicy {
    INSECURE,
    SECURE_DEVICE, SECURE_KEY_MANAGER
}
