/*
 * Processor for log entries that works like the crash trimmer: text over the StringLimits maximum
 * is trimmed and a warning is logged, and any other entry is returned untouched.
 */
package app.bugfender.pipeline;

import diagnostics.SdkLog;
import model.LogEntry;
import text.StringLimits;

public class LogMessageTrimmer implements Processor<LogEntry> {
    @Override
    public LogEntry process(LogEntry message) {
        if (StringLimits.exceedsMaxLength(message.getText())) {
            SdkLog.warn("Bugfender-SDK", "Log reached maximum string size and it was trimmed");
            // The rebuilt entry copies the tag, method, level, timestamp, thread, class, line,
            // session and device; any LogEntry field not listed here is lost whenever a text is
            // trimmed.
            return new LogEntry.Builder()
                    .text(StringLimits.trimToMaxLength(message.getText()))
                    .tag(message.getTag())
                    .methodName(message.getMethodName())
                    .level(message.getLevel())
                    .timestamp(message.getTimestamp())
                    .threadName(message.getThreadName())
                    .className(message.getClassName())
                    .lineNumber(message.getLineNumber())
                    .sessionId(message.getSessionId())
                    .deviceId(message.getDeviceId())
                    .build();
        } else {
            return message;
        }
    }
}
