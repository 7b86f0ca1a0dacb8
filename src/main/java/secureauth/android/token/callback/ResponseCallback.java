package secureauth.android.token.callback;

import lib.auth.client.core.api.PushReplyClient;
import lib.auth.client.core.util.Logger;

public class ResponseCallback implements PushReplyClient.Listener {

    @Override
    public void onResponse(int statusCode, String body) {
        // The reply's status is only logged; nothing here retries or reports a failure.
        Logger.debug(this, "Reply answered " + statusCode + ": " + body);
    }
}
