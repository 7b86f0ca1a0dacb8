/*
 * Declares the tagged logging contract plus a companion of static helpers that forward straight to
 * Timber, marked JvmStatic for Java callers. Each helper name maps to one Timber priority: log is
 * verbose, d and debug are debug, i and info are info, w, warn and warning are warn, and the e,
 * error, loge, logError, exception and logException forms are error. Timber drops every call while
 * no tree is planted.
 */
package app.logging

import timber.log.Timber

/**
 * Sink for tagged log lines; ErrorHandler uses it through SdkManager.logger.
 * The companion is the app's static logger: its lines go to the planted [LogTree]s.
 */
interface Logger {
    fun log(tag: String, message: String)

    /**
     * Open subclass of Timber's DebugTree so callers can extend it, for example by overriding how
     * tags are created.
     */
    open class LogTree : Timber.DebugTree()

    companion object {
        // Writes at verbose priority, not debug. Timber formats the message with args only when
        // args are present.
        @JvmStatic fun log(message: String?, vararg args: Any?) = Timber.v(message, *args)
        @JvmStatic fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)
        @JvmStatic fun d(t: Throwable?, message: String?, vararg args: Any?) = Timber.d(t, message, *args)
        @JvmStatic fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)
        @JvmStatic fun debug(t: Throwable?, message: String?, vararg args: Any?) = Timber.d(t, message, *args)
        @JvmStatic fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)
        @JvmStatic fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)
        @JvmStatic fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)
        @JvmStatic fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)
        @JvmStatic fun warning(message: String?, vararg args: Any?) = Timber.w(message, *args)
        @JvmStatic fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
        // Logs the throwable alone, with no message text.
        @JvmStatic fun e(t: Throwable?) = Timber.e(t)
        @JvmStatic fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)
        @JvmStatic fun error(t: Throwable?) = Timber.e(t)
        @JvmStatic fun error(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
        @JvmStatic fun loge(message: String?, vararg args: Any?) = Timber.e(message, *args)
        @JvmStatic fun logError(message: String?, vararg args: Any?) = Timber.e(message, *args)
        @JvmStatic fun exception(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
        @JvmStatic fun logException(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    }
}
