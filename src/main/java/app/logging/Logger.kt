package app.logging

/**
 * Sink for tagged log lines; ErrorHandler uses it through SdkManager.logger.
 */
interface Logger {
    fun log(tag: String, message: String)
}
