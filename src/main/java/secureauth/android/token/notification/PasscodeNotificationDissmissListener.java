/*
 * Clears the locked flag in the shared AccountStore each time this receiver gets a broadcast,
 * whatever the intent holds.
 */
package secureauth.android.token.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import secureauth.android.token.AccountStore;

public class PasscodeNotificationDissmissListener extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        AccountStore.getInstance(context).setLocked(false);
    }
}
