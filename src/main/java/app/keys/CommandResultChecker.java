package app.keys;

import com.assaabloy.seos.access.commands.CommandResult;

import fm.b_2;
import fm.c_2;

public final class CommandResultChecker {

    private static final b_2 log = c_2.i(CommandResultChecker.class);

    public static void check(CommandResult res, String description) {
        if (res.status() == CommandResult.Status.FAILED) {
            String errorDescription = description + " failed with StatusWord: " + res.statusWord();
            log.q(errorDescription);
            throw new ApduException(errorDescription, res.statusWord());
        }
    }

    private CommandResultChecker() {
    }
}
