/*
 * Transaction states; AUDIT_LOG sits alongside the four outcome states.
 */
package app.totp.convert

enum class TransactionStatus {
    APPROVED,
    REJECTED,
    EXPIRED,
    PENDING,
    AUDIT_LOG;
}
