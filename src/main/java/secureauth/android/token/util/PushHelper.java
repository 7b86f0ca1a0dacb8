package secureauth.android.token.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Map;

import secureauth.android.token.R;

/**
 * Reads the push payload of the token app and shows it as a notification.
 */
public final class PushHelper {

    /**
     * Also created at app start by AppServices.start.
     */
    public static final String DEFAULT_CHANNEL = "fcm_default_channel";

    public static final class PushPayload {
        public final String title;
        public final String body;
        public final String channel;

        PushPayload(String title, String body, String channel) {
            this.title = title;
            this.body = body;
            this.channel = channel;
        }
    }

    private PushHelper() {
    }

    /**
     * True while any activity of the process is at least started, not just one given screen.
     */
    public static boolean isAppInForeground(Context context) {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Returns null when the message carries neither a title nor a body.
     */
    public static PushPayload parse(Map<String, String> data) {
        // A payload with only a title or only a body is kept, and the missing field stays null.
        // Without a channel it goes to DEFAULT_CHANNEL.
        if (data == null) {
            return null;
        }
        String title = data.get("title");
        String body = data.get("body");
        if (title == null && body == null) {
            return null;
        }
        String channel = data.get("channel");
        return new PushPayload(title, body, channel == null ? DEFAULT_CHANNEL : channel);
    }

    public static void showNotification(Context context, String title, String body, String channel) {
        // Created before every notification: from API 26 on, a notification on a channel that does
        // not exist is not shown. Creating an existing channel again leaves it in place.
        createChannel(context, channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_sa_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag is the channel and the id is 0, so a new push on the same channel replaces the
        // one shown instead of stacking.
        manager.notify(channel, 0, builder.build());
    }

    static void createChannel(Context context, String channel) {
        // Channels exist only from API 26; below that the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
