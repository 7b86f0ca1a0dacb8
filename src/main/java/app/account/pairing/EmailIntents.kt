/*
 * Opens an email composer with recipient, subject, body and attachments. sendEmail finds the
 * mail-capable activities and buildIntents turns each one into an explicit send intent. sendEmail
 * then launches that intent directly when there is one, or otherwise through a chooser.
 */
package app.account.pairing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import app.utils.MailIntentHelper
import app.logging.Logger

interface EmailIntents {
    companion object EmailIntentsImpl {
        /**
         * Null entries are dropped. Each intent is pinned to one app by its component, uses a
         * wildcard type so attachments of any kind fit, and carries the attachments as a stream
         * list. The new-task flag lets the activity start outside an existing task.
         */
        private fun buildIntents(
            resolveInfos: List<ResolveInfo?>,
            email: String,
            subject: String,
            message: String,
            extraAttachmentsUri: List<Uri>
        ): MutableList<Intent> =
            resolveInfos
                .mapNotNull { info ->
                    info?.run {
                        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                            type = "*/*"
                            component = ComponentName(activityInfo.packageName, activityInfo.name)
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                            putExtra(Intent.EXTRA_SUBJECT, subject)
                            putExtra(Intent.EXTRA_TEXT, message)
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(extraAttachmentsUri))
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    }
                }
                .toMutableList()

        fun sendEmail(
            activity: Activity,
            email: String,
            subject: String,
            message: String,
            extraAttachmentsUri: List<Uri>
        ) {
            val resolveInfos = MailIntentHelper
                .queryResolveActivities(activity, MailIntentHelper.mailIntent)

            // With no mail app, nothing is launched and only a log line is written.
            if (resolveInfos.isEmpty()) {
                Logger.i("No email apps found")
            } else {
                val callIntents = buildIntents(
                    resolveInfos, email, subject, message, extraAttachmentsUri
                )

                // Example: three apps give a chooser that targets the first intent and adds the
                // other two as initial intents. Removing the first intent from the list keeps it
                // from being offered twice.
                val intent: Intent = if (callIntents.size > 1) {
                    val first = callIntents.removeAt(0)
                    Intent
                        .createChooser(first, "")
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, ArrayList(callIntents))
                } else {
                    callIntents[0]
                }

                activity.startActivity(intent)
            }
        }
    }
}
