/*
 * Adapts a secure element connection to SecureElementApi by opening the shared connection with
 * polling retries, selecting the applet, and handing out sessions, reader sessions, APDU sequence
 * results and server-script results. openSession, openReaderSession and executeServerScript first
 * call openConnectionWithRetry, and executeApdus reaches it through executeApduSequence and
 * openReaderSession. executeApdus and executeServerScript close the connection when they finish.
 * openSession and openReaderSession pass it on to the object they return and close it only on
 * IOException. Failed APDU sequences that qualify for a retry are re-sent, and the first result is
 * merged with the last attempt's result.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SeosSecureElementAccess implements SecureElementApi {

    private static final AsmClient log = LoggerFactory.getLogger(SeosSecureElementAccess.class);

    private final com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection connection;

    /**
     * Built once from the same connection in the constructor and used by openSession to establish
     * sessions.
     */
    private SeosConnection seosConnection;

    private static final int OPEN_TIMEOUT_MS = 2000;
    private static final int OPEN_RETRY_MS = 20;

    /**
     * Default to 20 ms and 2000 ms; setRetryTiming replaces both for every later open and retry.
     */
    private int retryDelayMs = OPEN_RETRY_MS;
    private int retryTimeoutMs = OPEN_TIMEOUT_MS;

    public SeosSecureElementAccess(com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection connection) {
        this.connection = connection;
        seosConnection = new SeosConnection(this.connection);
    }

    private boolean isRetryable(final ApduSequenceResult result) {
        // Qualifies when the status word is UNKNOWN and no acknowledge code came back;
        // executeApdus also retries any connection error regardless of this.
        return (result.getFailureWord() == StatusWord.UNKNOWN) && (result.getAcknowledgeCode() == null);
    }

    private ApduSequenceResult retryApduSequence(final ApduRequest request,
            final ApduSequenceResult initialResult) {

        // Counts only the sleep delays, not time spent sending. With 20 ms and 2000 ms the loop
        // continues while 20n <= 2000, so it makes at most 101 attempts, ending at 2020.
        long totalTime = 0;
        ApduSequenceResult result = null;

        do {

            try {

                log.debug("Retry apdu sequence, sleeping...");
                Thread.sleep(retryDelayMs);
                log.debug("Re-sending apdus");
                // An interrupted sleep skips this attempt but the delay is still added below.
                result = executeApduSequence(request);
            } catch (InterruptedException e) {
                // ignore
            }

            totalTime += retryDelayMs;
        } while (totalTime <= retryTimeoutMs &&
                 (result == null || (result.hasError() && result.isConnectionError())));


        log.debug("Re-sending finished, result OK? " + !result.hasError());

        // The final attempt's result is merged with the initial failure instead of replacing it.
        return ApduSequenceResult.merge(initialResult, result);

    }

    private ApduSequenceResult executeApduSequence(final ApduRequest request) {

        ReaderSession session = null;
        try {

            // Each attempt opens a fresh reader session on the applet, which also opens the
            // connection.
            session = openReaderSession(getSeosAppletAid(), false);

            return ApduExchanger.exchange(session, request);

        } catch (ConnectionException e) {
            // Connection and secure element failures become results with the matching error type
            // instead of propagating, so executeApdus can decide whether to retry.
            return new ApduSequenceResult(Collections.emptyList(), null, e.getErrorStatus(),
                    ApduSequenceResult.ErrorType.CONNECTION_ERROR);
        } catch (ApduException e) {
            return new ApduSequenceResult(Collections.emptyList(), null, e.getErrorStatus(),
                    ApduSequenceResult.ErrorType.SECURE_ELEMENT_ERROR);
        } finally {
            if (session != null) {
                session.close();
            }
        }

    }

    @Override
    public Session openSession(SessionParameters sessionParameters) {

        openConnectionWithRetry(connection, retryTimeoutMs, retryDelayMs);
        try {
            connection.select(SeosConstants.getSeosAppletAid(), false);
            return new GuardedSession(connection, seosConnection.establishSession(sessionParameters));
        } catch (IOException e) {
            // Closed only on failure; on success the open connection is handed to GuardedSession.
            connection.close();
            throw new ConnectionException("Failed to open seos session", e);
        }
    }

    @Override
    public byte[] getSeosAppletAid() {
        return SeosConstants.getSeosAppletAid();
    }

    @Override
    public SecureElementConnection.UninstallResult uninstall(
            final AsynchronousUninstallParameters parameters) {

        try {
            return connection.uninstall(parameters);
        } catch (Exception e) {
            log.error("Uninstall failed", e);
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    @Override
    public String getIssuerId() {
        return connection.getIssuerId();
    }

    @Override
    public ApduSequenceResult executeApdus(ApduRequest request) {

        // Each sequence opens the connection itself, through openReaderSession.
        try {
            final ApduSequenceResult result = executeApduSequence(request);

            // Connection errors are always retried; other failures only when isRetryable holds.
            if (result.isConnectionError() || isRetryable(result)) {

                return retryApduSequence(request, result);
            }

            return result;
        } finally {
            // Runs after the first attempt and any retries, so the connection is closed exactly
            // once per call.
            connection.close();
        }

    }

    @Override
    public ReaderSession openReaderSession(byte[] appletId, boolean sessionFlag) {

        openConnectionWithRetry(connection, retryTimeoutMs, retryDelayMs);
        try {
            return new SeosReaderSession(connection, appletId, sessionFlag);
        } catch (IOException e) {
            connection.close();
            throw new ConnectionException("Failed to open reader session", e);
        }
    }


    /**
     * Takes the delay first, then the timeout, both in milliseconds.
     */
    public void setRetryTiming(int delay_ms, int retry_timeout_ms) {
        retryDelayMs = delay_ms;
        retryTimeoutMs = retry_timeout_ms;
    }

    @Override
    public String getSsdDiversificationData() {
        return connection.getSsdDiversificationData();
    }

    @Override
    public SecureElementType getSecureElementType() {
        return connection.getSecureElementType();
    }

    public void openConnectionWithRetry(final SecureElementConnection connection, final int retry_timeout_ms,
            final int retry_delay_ms) {

        // Counts only sleep time. With 20 ms and 2000 ms the check runs at most 100 times, since
        // round reaches 2000 after the hundredth sleep, and then SDK_BUSY is thrown.
        long round = 0;
        do {
            // The open check and open() happen under the connection's lock, so two callers cannot
            // both open it; an already open connection means another user holds it, so this call
            // waits.
            synchronized (connection) {
                if (!connection.isConnectionOpen()) {
                    connection.open();
                    return;
                }
            }
            try {
                log.debug("openConnection failed, sleeping...");
                Thread.sleep(retry_delay_ms);
            } catch (InterruptedException e) {
                // An interrupted sleep is logged and the delay is still counted.
                log.warn("Unable to sleep", e);
            }
            round += retry_delay_ms;
        } while (round < retry_timeout_ms);

        throw new ApiException(InternalErrorCode.SDK_BUSY, "Failed to open secure element connection");

    }

    @Override
    public ApduSequenceResult executeServerScript(final ApduRequest request) {
        openConnectionWithRetry(connection, retryTimeoutMs, retryDelayMs);

        try {
            connection.select(getSeosAppletAid(), false);
            // The script runs on the same connection after the applet select. IOException becomes
            // an ApiException with SECURE_ELEMENT_ERROR, and the connection is closed in either
            // case.
            final SeosOfflineScriptExecutor scriptExecutor = new SeosOfflineScriptExecutor(this.connection);

            final List<ApduResult> results = scriptExecutor.execute(request.getServerScript());

            return new ApduSequenceResult(results);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, "Failed to execute server script");
        } finally {
            connection.close();
        }
    }

}
