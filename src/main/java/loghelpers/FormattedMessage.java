package loghelpers;

/**
 * A formatted log message and the throwable that came with its parameters, if any.
 */
public class FormattedMessage {
    private final String message;
    /**
     * Null unless a trailing Throwable parameter was left with no {} to fill.
     */
    private final Throwable throwable;

    public FormattedMessage(String message) {
        this(message, null);
    }

    public FormattedMessage(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
