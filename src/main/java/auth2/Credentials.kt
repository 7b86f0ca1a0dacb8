/*
 * Holds a username and two token strings, readable only through getters.
 */
package auth2

class Credentials(
    private val username: String,
    private val khAccessToken: String,
    private val uAuthPriv: String
) {
    fun getKhAccessToken(): String = khAccessToken

    fun getUAuthPriv(): String = uAuthPriv

    fun getUsername(): String = username
}
