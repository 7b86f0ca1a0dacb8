package lib.auth.client.core.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the answer to a push-to-accept request to its callback, or to the cloud's pushaccept
 * endpoint when the request named no callback.
 */
public final class PushReplyClient {

    public interface Listener {
        void onResponse(int statusCode, String body);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private PushReplyClient() {
    }

    public static PushReplyResponse sendReply(String cloud, String callbackUrl, String requestId,
                                              String deviceId, String reply, Listener listener)
            throws PushReplyException {
        // A null or empty callback falls back to the pushaccept endpoint. The cloud value is
        // joined straight onto the host name, and the request ID is the last path segment.
        String url = callbackUrl == null || callbackUrl.isEmpty()
                ? "https://" + cloud + "cloud.branonor.com/mobileservice/api/v1/pushaccept/" + requestId
                : callbackUrl;
        String body;
        try {
            body = new JSONObject()
                    .put("requestId", requestId)
                    .put("deviceId", deviceId)
                    .put("response", reply)
                    .toString();
        } catch (JSONException e) {
            throw new PushReplyException("Cannot build the reply", e);
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        // execute() blocks, so call this off the main thread. try-with-resources closes the
        // response and frees the connection even when reading the body fails.
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            // A missing body reads as "".
            String text = responseBody == null ? "" : responseBody.string();
            // The listener runs on the caller's thread before the return, with the same code and
            // body. A non-2xx status is returned, not thrown.
            if (listener != null) {
                listener.onResponse(response.code(), text);
            }
            return new PushReplyResponse(response.code(), text);
        } catch (IOException | IllegalArgumentException e) {
            throw new PushReplyException("Sending the reply failed", e);
        }
    }
}
