/*
 * Log entry with a numeric id, a string timestamp and message text.
 */
package security

data class InternalLog(val id: Long, val time: String, val message: String)
