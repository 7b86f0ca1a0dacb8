/*
 * Pairs a result value with the request passed up to SecureRequestHolder.
 */
package app.payload

class SecureResult<T>(val value: T, secureRequest: Any?) :
    SecureRequestHolder(secureRequest) {

}
