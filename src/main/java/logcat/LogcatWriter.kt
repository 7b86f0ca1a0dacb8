package logcat

import android.util.Log

/**
 * Writes lines straight to LogCat, under the caller's tag.
 */
object LogcatWriter {
    private const val TAG = "LogcatWriter"

    /**
     * A null tag is passed to Log unchanged.
     */
    @JvmStatic fun verbose(tag: String?, message: String) = Log.v(tag, message)
    @JvmStatic fun info(tag: String?, message: String) = Log.i(tag, message)
    @JvmStatic fun warn(tag: String?, message: String) = Log.w(tag, message)
    @JvmStatic fun error(tag: String?, message: String) = Log.e(tag, message)
    @JvmStatic fun e(tag: String?, message: String) = Log.e(tag, message)
    /**
     * Logs under this object's own tag, not the caller's. The throwable may be null.
     */
    @JvmStatic fun d(t: Throwable?, message: String) = Log.d(TAG, message, t)
}
