/*
 * Gates scanning on migrating the endpoint to the Endpoint API. When no unfinished migration token
 * exists, it resets migration state, clears queued key tasks, fetches a challenge, runs the
 * challenge APDUs on the secure element and sends the resulting acknowledge code with the
 * application properties to the migrate endpoint. Scanning is allowed once the last request
 * succeeds; any other outcome throws ApiException.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.MigrationAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.MigrationCommand;
import com.google.gson.Gson;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.List;
import java.util.Queue;

public class MigrationTask implements ScanPermission {

    private static final AsmClient log = LoggerFactory.getLogger(MigrationTask.class);
    private final HttpClient apiClient;
    private final EndpointContext session;
    private final MigrationState migrationState;
    private final Queue<KeyTask> commandQueue;
    private final List<ApplicationProperty> applicationProperties;

    public MigrationTask(HttpClient apiClient,
                         EndpointContext session,
                         MigrationState migrationState,
                         Queue<KeyTask> commandQueue,
                         List<ApplicationProperty> applicationProperties) {
        this.apiClient = apiClient;
        this.session = session;
        this.migrationState = migrationState;
        this.commandQueue = commandQueue;
        this.applicationProperties = applicationProperties;
    }

    /**
     * The command's APDUs go to the secure element first; the JSON then holds the sequence's
     * acknowledge code as a string plus the collected properties.
     */
    public String buildAcknowledgement(MigrationCommand migrationCommand) {
        // Acknowledge the challenge
        ApduRequest apduRequest = ApduRequest.fromApdus(migrationCommand.getApdus());
        ApduSequenceResult apduSequenceResult = session.getSecureElement().transmit(apduRequest);
        // Build JSON body to request on Migrate with the acknowledge code and the Application properties
        MigrationAcknowledgement migrationAcknowledgement = new MigrationAcknowledgement()
                .withAcknowledgement(apduSequenceResult.getAcknowledgeCode().toString())
                .withProperties(
                        PropertyCollector.buildProperties(session, applicationProperties.toArray(new ApplicationProperty[0])));
        return new Gson().toJson(migrationAcknowledgement);
    }

    @Override
    public boolean isScanAllowed() {
        // A token whose migration is not yet completed allows scanning at once, with no server
        // calls.
        if (migrationState.getMigrationToken() != null && !migrationState.isMigrationCompleted()) {
            return true;
        }
        migrationState.setMigrating(true);
        log.info("Migrating to Endpoint API");
        // Earlier migration state and any queued key tasks are discarded before a new challenge is
        // requested.
        migrationState.reset();
        commandQueue.clear();
        try {
            // Request a challenge from the server
            HttpResponse httpResponse = apiClient.get(getChallengeUrl(), HttpClient.HttpMethod.GET);
            if (httpResponse.isSuccessful() && httpResponse.hasBody()) {
                // Acknowledge the challenge along with the application properties
                String acknowledgementJson = this.buildAcknowledgement(
                        new Gson().fromJson(httpResponse.getBody(), MigrationCommand.class));
                // Send the acknowledgement to the migrate endpoint
                httpResponse = apiClient.getWithBody(getMigrateUrl(), acknowledgementJson, HttpClient.HttpMethod.PUT);
            }
            // This checks whichever response came last: if the challenge succeeded with no body,
            // the migrate call is skipped and the challenge response alone returns true.
            if (httpResponse.isSuccessful()) {
                session.getMigrationState().setMigrating(false);
                return true;
            }
            // A failed challenge or migrate response becomes an ApiException whose code comes from
            // the HTTP status, with the body in the message.
            throw new ApiException(
                    InternalErrorCode.fromStatusCode(httpResponse.getStatusCode()),
                    "Request failed with status code " + httpResponse.getStatusCode() + ", body: " + httpResponse.getBody());
        } catch (TransportException e) {
            throw new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e);
        }
    }

    public String getChallengeUrl() {
        return getBaseUrl() + "/challenge";
    }

    private String getMigrateUrl() {
        return getBaseUrl() + "/migrate";
    }

    /**
     * The parts are joined without a separator, so the download URL must end in a slash; callers
     * append /challenge or /migrate.
     */
    private String getBaseUrl() {
        return session.getEndpoint().getDirectDownloadURL() + "v1/endpoint/" + session.getEndpoint().getEndpointId();
    }

}
