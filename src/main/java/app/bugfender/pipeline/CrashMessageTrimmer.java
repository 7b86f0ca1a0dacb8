/*
 * Processor that caps an Issue's text at the StringLimits maximum and logs a warning whenever it
 * has to trim.
 */
package app.bugfender.pipeline;

import diagnostics.SdkLog;
import model.Issue;
import text.StringLimits;

public class CrashMessageTrimmer implements Processor<Issue> {
    @Override
    public Issue process(Issue message) {
        if (StringLimits.exceedsMaxLength(message.getText())) {
            SdkLog.warn("Bugfender-SDK", "Issue reached maximum string size and it was trimmed");
            // Builds a new Issue rather than changing the input, and copies only the fields listed
            // here, so any field not listed is dropped from trimmed issues.
            return Issue.builder()
                    .text(StringLimits.trimToMaxLength(message.getText()))
                    .id(message.getId())
                    .title(message.getTitle())
                    .sessionId(message.getSessionId())
                    .createdAt(message.getCreatedAt())
                    .type(message.getType())
                    .deviceId(message.getDeviceId())
                    .build();
        } else {
            // An issue within the limit is returned as the same instance, not a copy.
            return message;
        }
    }
}
