package lib.auth.client.core.api;

public class PushReplyResponse {

    private final int statusCode;
    private final String body;

    public PushReplyResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Any 2xx counts as success. For example, 204 is true and 302 is false.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
