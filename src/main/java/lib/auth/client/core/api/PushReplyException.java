package lib.auth.client.core.api;

/**
 * Checked, so every caller has to handle a reply that could not be built or sent.
 */
public class PushReplyException extends Exception {

    public PushReplyException(String message, Throwable cause) {
        super(message, cause);
    }
}
