package app.totp.convert

/**
 * A row of the profile edit list.
 */
interface ProfileEditItem
