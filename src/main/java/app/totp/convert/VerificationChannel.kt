/*
 * Lists three verification channels: email, phone and security question.
 */
package app.totp.convert

enum class VerificationChannel {
    EMAIL,
    PHONE,
    QUESTION
}
