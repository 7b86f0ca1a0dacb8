/*
 * Sends the commands of an ApduRequest one by one through a ReaderSession and collects their
 * results into an ApduSequenceResult. runCommands does one pass: it stops at the first result
 * whose status is not valid and builds the acknowledge code and status word from the last result.
 * exchange runs one pass, and if that pass failed without an acknowledge code it replays the whole
 * request once and merges both results. IOException and SeosException from the first pass become
 * ConnectionException and ApduException.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosException;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通过阅读器会话处理 SNMP
 */
public class ApduExchanger {

    private static final AsmClient log = LoggerFactory.getLogger(ApduExchanger.class);

    /**
     * Results are kept in command order and include the failing one; apduResult ends as the last
     * result processed, or stays null when the request has no commands.
     */
    private static ApduSequenceResult runCommands(final ReaderSession session, final ApduRequest request) throws IOException {
        final List<ApduCommand> commands = request.getCommands();
        final List<ApduResult> resultList = new ArrayList<ApduResult>();
        ApduResult apduResult = null;
        for (final ApduCommand apduCommand : commands) {
            apduResult = session.process(apduCommand);
            if (apduResult == null) throw new ApduException("Null result for command: " + apduCommand.toHexString());
            resultList.add(apduResult);
            // Later commands are not sent once a status is invalid, so the list can be shorter
            // than the command list.
            if (!apduResult.isValidStatus()) break;
        }
        if (apduResult != null) {
            return new ApduSequenceResult(resultList, AcknowledgeCode.of(apduResult.toBytes()), apduResult.status());
        }
        // Only reached for an empty command list; no acknowledge code or status word is set.
        return new ApduSequenceResult(Collections.<ApduResult>emptyList());
    }

    public static ApduSequenceResult exchange(final ReaderSession session, final ApduRequest request) {
        log.debug("Process SNMP");
        try {
            ApduSequenceResult result = runCommands(session, request);
            // A clean pass, or a failed one that already carries an acknowledge code, is returned
            // as is; only a failure with no acknowledge code is replayed, and only once.
            if (!result.hasError() || result.getAcknowledgeCode() != null) {
                return result;
            }
            log.debug("Last result failed without acknowledge code, replaying to receive ack code");
            try {
                return ApduSequenceResult.merge(result, runCommands(session, request));
            } catch (final IOException e) {
                // If the replay loses the connection, the first pass is still returned, with no
                // acknowledge code and marked as a connection error, instead of throwing.
                return new ApduSequenceResult(result.getApduResults(), null, result.getFailureWord(), ApduSequenceResult.ErrorType.CONNECTION_ERROR);
            }

        } catch (final IOException e) {
            throw new ConnectionException("Failed to process SNMP", e);
        } catch (SeosException e) {
            throw new ApduException("Failed to process SNMP", e);
        }
    }
}
