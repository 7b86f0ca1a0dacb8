/*
 * Logger backend that writes messages to Android logcat under one fixed tag. Each public level
 * method calls log(), which formats any parameters, maps the level to a logcat priority and passes
 * the text to a writer for that priority. Each writer adds a prefix with the current thread name
 * and the class, method and line of the first stack frame whose class matches the logger's name or
 * one of its nested classes. log() filters no level, because isLoggable returns true for all of
 * them.
 */
package app.logging3;

import android.util.Log;

import loghelpers.BaseLogger;
import loghelpers.FormattedMessage;
import loghelpers.MessageFormatter;

import java.util.regex.Pattern;

public class LogcatLogger extends BaseLogger {


    /**
     * Every line is written under this one tag, so callers can be told apart only by the bracketed
     * prefix that buildMessage adds.
     */
    private static final String TAG = "AAMK";
    private static final StackTraceElement EMPTY_FRAME = new StackTraceElement("", "", "", 0);
    private final Pattern classNamePattern;



    /**
     * The inherited name field is assigned before the pattern reads it through super.name.
     * Example: for name com.app.Foo the pattern matches com.app.Foo and com.app.Foo$Inner but not
     * com.app.FooBar.
     */
    public LogcatLogger(String name) {
        this.name = name;
        // matches the logger's own class and its nested classes
        classNamePattern = Pattern.compile(super.name + "(\\$+.*)?");
    }


    /**
     * The overload with a throwable is used only when one is present, so logcat adds its stack
     * trace to the entry.
     */
    private void logInfo(String message, Throwable throwable) {
        if (throwable != null) {
            Log.i(TAG, buildMessage(message), throwable);
        } else {
            Log.i(TAG, buildMessage(message));
        }
    }

    private void logVerbose(String message, Throwable throwable) {
        if (throwable != null) {
            Log.v(TAG, buildMessage(message), throwable);
        } else {
            Log.v(TAG, buildMessage(message));
        }
    }

    private void logWarning(String message, Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, buildMessage(message), throwable);
        } else {
            Log.w(TAG, buildMessage(message));
        }
    }


    /**
     * Creates an exception only to capture the current stack, never throws it, and returns the
     * innermost frame whose class name fully matches the pattern.
     */
    private StackTraceElement findCallerFrame() {
        for (StackTraceElement element : new IllegalStateException().getStackTrace()) {
            if (classNamePattern.matcher(element.getClassName()).matches()) {
                return element;
            }
        }

        return EMPTY_FRAME;
    }

    private String buildMessage(String message) {
        StackTraceElement caller = findCallerFrame();

        String log =
                "[" + Thread.currentThread().getName() + "]"
                        + "[" + simpleClassName(caller.getClassName()) + ":" + caller.getMethodName() + ":" + caller.getLineNumber() + "] "
                        + message;

        return log;
    }

    /**
     * Cuts everything up to the last dot. Names with no dot, including the empty fallback, come
     * back unchanged, and nested classes keep their suffix, so com.app.Foo$Inner becomes
     * Foo$Inner.
     */
    private static String simpleClassName(String className) {
        int classNameIndex = className.lastIndexOf('.');

        if (classNameIndex == -1) {
            return className;
        }

        return className.substring(classNameIndex + 1);
    }

    /**
     * TRACE is written at logcat's VERBOSE priority, as set in LogLevel.
     */
    @Override
    public void trace(String message) {
        log(LogLevel.TRACE, message);
    }

    @Override
    public void debug(String message) {
        log(LogLevel.DEBUG, message);
    }

    @Override
    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    @Override
    public void warn(String message) {
        log(LogLevel.WARN, message);
    }

    @Override
    public void error(String message) {
        log(LogLevel.ERROR, message);
    }

    // trace = no vararg trace possibility

    @Override
    public void debug(String message, Object... messageParameters) {
        log(LogLevel.DEBUG, message, messageParameters);
    }

    @Override
    public void warn(String message, Object... messageParameters) {
        log(LogLevel.WARN, message, messageParameters);
    }

    /**
     * The one- and two-parameter overloads put their values into the varargs array, so they take
     * the same MessageFormatter path as the varargs form.
     */
    @Override
    public void debug(String message, Object messageParameter) {
        log(LogLevel.DEBUG, message, messageParameter);
    }

    @Override
    public void info(String message, Object messageParameter) {
        log(LogLevel.INFO, message, messageParameter);
    }

    @Override
    public void warn(String message, Object messageParameter) {
        log(LogLevel.WARN, message, messageParameter);
    }

    @Override
    public void error(String message, Object messageParameter) {
        log(LogLevel.ERROR, message, messageParameter);
    }

    @Override
    public void debug(String message, Object messageParameter1, Object messageParameter2) {
        log(LogLevel.DEBUG, message, messageParameter1, messageParameter2);
    }

    @Override
    public void info(String message, Object messageParameter1, Object messageParameter2) {
        log(LogLevel.INFO, message, messageParameter1, messageParameter2);
    }

    @Override
    public void warn(String message, Object messageParameter1, Object messageParameter2) {
        log(LogLevel.WARN, message, messageParameter1, messageParameter2);
    }

    @Override
    public void error(String message, Object messageParameter1, Object messageParameter2) {
        log(LogLevel.ERROR, message, messageParameter1, messageParameter2);
    }

    /**
     * The throwable is passed in the parameters array like any other value; it reaches logcat only
     * through getThrowable on the formatted result.
     */
    @Override
    public void debug(String message, Throwable throwable) {
        log(LogLevel.DEBUG, message, throwable);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        log(LogLevel.WARN, message, throwable);
    }

    @Override
    public void error(String message, Throwable throwable) {
        log(LogLevel.ERROR, message, throwable);
    }


    /**
     * Answers with the same check that log() applies before writing a DEBUG message.
     */
    @Override
    public boolean isDebugEnabled() {
        return isLoggable(LogLevel.DEBUG);
    }

    /**
     * Accepts every level, so no message is dropped before formatting.
     */
    private boolean isLoggable(LogLevel logLevel) {
        return true;
    }

    /**
     * Without parameters the message is wrapped as it is and never passes through
     * MessageFormatter.
     */
    private void log(LogLevel logLevel, String message, Object... parameters) {
        if (isLoggable(logLevel)) {
            FormattedMessage logRecord;

            if (parameters.length > 0) {
                logRecord = MessageFormatter.format(message, parameters);
            } else {
                logRecord = new FormattedMessage(message);
            }

            String formattedMessage = logRecord.getMessage();
            Throwable throwable = logRecord.getThrowable();

            int androidLevel = logLevel.androidLogLevel();

            // Each LogLevel constant maps to one of these five priorities, so every message
            // reaches a writer.
            switch (androidLevel) {
                case Log.DEBUG:
                    logDebug(formattedMessage, throwable);
                    break;
                case Log.INFO:
                    logInfo(formattedMessage, throwable);
                    break;
                case Log.WARN:
                    logWarning(formattedMessage, throwable);
                    break;
                case Log.ERROR:
                    logError(formattedMessage, throwable);
                    break;
                case Log.VERBOSE:
                    logVerbose(formattedMessage, throwable);
                    break;
            }
        }
    }

    private void logError(String message, Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, buildMessage(message), throwable);
        } else {
            Log.e(TAG, buildMessage(message));
        }
    }

    private void logDebug(String message, Throwable throwable) {
        if (throwable != null) {
            Log.d(TAG, buildMessage(message), throwable);
        } else {
            Log.d(TAG, buildMessage(message));
        }
    }


    /**
     * Links each level of this logger to the android.util.Log priority constant that the switch in
     * log() uses.
     */
    private enum LogLevel {
        TRACE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        private final int androidLevel;

        LogLevel(int androidLevel) {
            this.androidLevel = androidLevel;
        }

        public int androidLogLevel() {
            return androidLevel;
        }
    }
}
