/*
 * Stand-in for the Samsung Pass SDK's exception for a reader locked after too many failures.
 */
package app.spass

class SpassLockedException(message: String?) : Exception(message)
