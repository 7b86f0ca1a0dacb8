/*
 * Starts the keep-alive service with the START_NOTIFICATION action on Android 8.0 (API 26) and
 * later. Older versions get a short toast and an error log instead.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import app.logging.Logger
import us.bravora.solrato.jobs.SolratoKeepAliveForegroundService

object ForegroundServiceStarter {

    fun startKeepAliveService(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val startIntent = Intent(context, SolratoKeepAliveForegroundService::class.java)
            startIntent.action = "START_NOTIFICATION"
            context.startService(startIntent)
        } else Toast.makeText(context, "Needs latest version of Android OS", Toast.LENGTH_SHORT).apply {
            show()
            Logger.error("Needs latest version of Android OS")
        }
    }
}
