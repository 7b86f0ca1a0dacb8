/*
 * Parses a status name ignoring case, and returns the default (PENDING unless another is given)
 * for null or unmatched text.
 */
package app.totp.convert

fun String?.parseOrDefault(
        default: TransactionStatus = TransactionStatus.PENDING
): TransactionStatus {
    return try {
        if (this == null) return default
        else TransactionStatus.valueOf(this.uppercase())
    } catch (e: Throwable) {
        default
    }
}
