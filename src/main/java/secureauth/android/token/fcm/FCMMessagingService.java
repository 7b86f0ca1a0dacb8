package secureauth.android.token.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lib.common.android.core.util.StringHelper;

import secureauth.android.token.AccountStore;
import secureauth.android.token.util.PushHelper;

/**
 * Push messages are turned into notifications only while the app is in the background.
 */
public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * This will ignore an FCM token
     */
    private void ignoreToken(String token){
    }

    /**
     * Handles an incoming FCM message.
     *
     * @param message the received message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Nothing is shown while the app is in the foreground, and that message is dropped.
        if (PushHelper.isAppInForeground(this))
            return;
        // retrieve the message data
        PushHelper.PushPayload data = PushHelper.parse(message.getData());
        // only continue when the data could be parsed
        if(data != null) {
            // show a notification for the message
            PushHelper.showNotification(this, data.title, data.body, data.channel);
        }
    }

    /**
     * Stores the received token when it is not empty.
     *
     * @param token the received token.
     */
    @Override
    public void onNewToken(String token) {

        // The ignore call has an empty body, so the token is still saved below.
        ignoreToken(token);

        // Empty tokens are never stored, so the saved token is never overwritten with an empty
        // value.
        if (!StringHelper.isEmpty(token)) {
            AccountStore.getInstance(this).saveToken(token);
        }
    }

}
