package us.bravora.solrato.jobs

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.logging.Logger
import secureauth.android.token.R

/**
 * Keeps the process in the foreground while behavioural data is collected. Started with the
 * action START_NOTIFICATION, ended with STOP_NOTIFICATION.
 */
class SolratoKeepAliveForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as after a sticky restart, or any other action does nothing.
        when (intent?.action) {
            ACTION_START -> startInForeground()
            ACTION_STOP -> {
                Logger.log("Stopping keep-alive service")
                // true also removes the notification.
                stopForeground(true)
                stopSelf()
            }
        }
        // The system recreates the service after killing it, with a null intent.
        return START_STICKY
    }

    private fun startInForeground() {
        Logger.log("Starting keep-alive service")
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating an existing one again leaves it in place; low
        // importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_sa_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.settings_solrato_on))
            .setOngoing(true)
            .build()
        // A fixed id, so repeated starts update the same notification.
        startForeground(NOTIFICATION_ID, notification)
    }

    companion object {
        const val ACTION_START = "START_NOTIFICATION"
        const val ACTION_STOP = "STOP_NOTIFICATION"
        private const val CHANNEL_ID = "solrato_keep_alive"
        private const val NOTIFICATION_ID = 4711
    }
}
