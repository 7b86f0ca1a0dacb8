/*
 * Holds a single shared notification ID constant.
 */
package secureauth.android.token.common

object Notification {
    const val NOTIFICATION_ID = 1
}
