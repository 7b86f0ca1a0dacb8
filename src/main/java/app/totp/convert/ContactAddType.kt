/*
 * Lists four contact steps: add phone, confirm phone, add security question, add email.
 */
package app.totp.convert

enum class ContactAddType {
    ADD_PHONE,
    CONFIRM_PHONE,
    ADD_SECURITY_QUESTION,
    ADD_EMAIL
}
