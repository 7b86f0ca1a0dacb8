package loghelpers;

import java.util.Arrays;

/**
 * Replaces each {@code {}} in a message with the next parameter. A last parameter that is a
 * Throwable and has no {@code {}} left for it becomes the message's throwable.
 */
public final class MessageFormatter {
    private static final String ANCHOR = "{}";

    private MessageFormatter() {
    }

    public static FormattedMessage format(String message, Object... parameters) {
        // With no parameters, the message is returned as is, with any {} still in it.
        if (message == null || parameters == null || parameters.length == 0) {
            return new FormattedMessage(message);
        }
        // This is only the initial capacity, and the builder grows as needed.
        StringBuilder out = new StringBuilder(message.length() + 50);
        int from = 0;
        int used = 0;
        // Stops when parameters or anchors run out. "a {} b {}" with (1) gives "a 1 b {}", and "x
        // {}" with (1, 2) gives "x 1".
        while (used < parameters.length) {
            int at = message.indexOf(ANCHOR, from);
            if (at < 0) {
                break;
            }
            out.append(message, from, at).append(toText(parameters[used++]));
            from = at + ANCHOR.length();
        }
        out.append(message.substring(from));
        Object last = parameters[parameters.length - 1];
        // ("failed {}", "id", ex) gives "failed id" with ex as the throwable. ("failed {}", ex)
        // prints ex into the text and leaves no throwable.
        Throwable throwable = used < parameters.length && last instanceof Throwable ? (Throwable) last : null;
        return new FormattedMessage(out.toString(), throwable);
    }

    private static String toText(Object value) {
        // Primitive arrays are not Object[], so they print with their default toString.
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        return String.valueOf(value);
    }
}
