/*
 * Tests path strings against three fixed prefixes, and a null path always yields false.
 */
package app.route

object PathRouter {

    @JvmStatic
    fun isNotifyPath(path: String?) = path?.startsWith("/p2anotify") ?: false
    @JvmStatic
    fun isSyncAccountsPath(path: String?) = path?.startsWith("/sync_accounts") ?: false
    @JvmStatic
    fun isReplyPath(path: String?) = path?.startsWith("/p2areply") ?: false

}
