/*
 * The four profile fields that a ProfileEditDefault item can be keyed by.
 */
package app.totp.convert

enum class ProfileField {
    NAME,
    EMAIL,
    PHONE,
    QUESTION
}
