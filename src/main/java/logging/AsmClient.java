package logging;

/**
 * A named logger; {@code {}} in a message is replaced by the next parameter.
 */
public interface AsmClient {
    void trace(String message);

    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    /**
     * For one or two parameters, Java picks the fixed-arity overloads over this varargs form.
     */
    void debug(String message, Object... messageParameters);

    void warn(String message, Object... messageParameters);

    void debug(String message, Object messageParameter);

    void info(String message, Object messageParameter);

    void warn(String message, Object messageParameter);

    void error(String message, Object messageParameter);

    void debug(String message, Object messageParameter1, Object messageParameter2);

    void info(String message, Object messageParameter1, Object messageParameter2);

    void warn(String message, Object messageParameter1, Object messageParameter2);

    void error(String message, Object messageParameter1, Object messageParameter2);

    /**
     * An argument whose static type is Throwable picks this overload over the Object one, so it is
     * logged as a throwable.
     */
    void debug(String message, Throwable throwable);

    void warn(String message, Throwable throwable);

    void error(String message, Throwable throwable);

    boolean isDebugEnabled();
}
