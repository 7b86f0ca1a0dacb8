/*
 * Turns a failed command result into an ApduException, logging the status word first.
 */
package app.keys;

import com.assaabloy.seos.access.commands.CommandResult;

import logging.AsmClient;
import logging.LoggerFactory;

public final class CommandResultChecker {

    private static final AsmClient log = LoggerFactory.getLogger(CommandResultChecker.class);

    public static void check(CommandResult res, String description) {
        // Only the FAILED status throws, so every other status returns silently.
        if (res.status() == CommandResult.Status.FAILED) {
            String errorDescription = description + " failed with StatusWord: " + res.statusWord();
            log.warn(errorDescription);
            // The message is logged before the throw, so it is recorded even if a caller catches
            // the exception.
            throw new ApduException(errorDescription, res.statusWord());
        }
    }

    private CommandResultChecker() {
    }
}
