/*
 * Base type that keeps one request object of any type, possibly null.
 */
package app.payload

abstract class SecureRequestHolder(val request: Any?) {
}
