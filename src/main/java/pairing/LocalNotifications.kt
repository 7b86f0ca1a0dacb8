package pairing

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * The notifications the app itself posted (sign-in requests and the like).
 */
object LocalNotifications {

    fun cancelAllLocalNotifications(context: Context) {
        // cancelAll removes every notification this app posted, not only sign-in requests.
        NotificationManagerCompat.from(context).cancelAll()
    }
}
