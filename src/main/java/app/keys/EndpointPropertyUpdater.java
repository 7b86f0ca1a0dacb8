/*
 * Pushes the endpoint's properties to the server, but only when their contents have changed. The
 * properties are built from the context plus any extra properties given, then reduced to an
 * Adler-32 checksum. That checksum is compared with the one in storage. On a mismatch the
 * properties are sent as a JSON PUT body. Only after a successful response are the new checksum
 * and, for personalized endpoints, the last sync time saved. Every outcome is returned as a
 * TransactionResult on the callback, carrying an ApiException on failure.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import logging.AsmClient;
import logging.LoggerFactory;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

public class EndpointPropertyUpdater  implements SetupTask {

    private static final AsmClient log = LoggerFactory.getLogger(HttpTransport.class);

    private final HttpClient httpClient;
    private final MobileKeysCallback callback;
    private final EndpointContext context;
    /**
     * These extra properties are merged with the values derived from the context in execute.
     */
    private ApplicationProperty[] properties;

    public EndpointPropertyUpdater(HttpClient httpClient, MobileKeysCallback callback, EndpointContext context, ApplicationProperty... properties) {
        this.httpClient = httpClient;
        this.callback = callback;
        this.context = context;
        this.properties = properties;
    }

    @Override
    public ResultHandler execute() {
        Map<EndpointApiProperty, String> apiProperties = EndpointApiProperties.buildAllProperties(context.endpointInfo(), context.storage(), context.apiConfiguration(), context.deviceInfo(), properties);
        final long checksum = computeChecksum(apiProperties);

        // When the checksums match, no request is made and a plain success result is returned.
        if (context.storage().getChecksum() != checksum) {
            try {
                String json = new Gson().toJson(new UpdateProperties().withProperties(apiProperties));
                HttpResponse response = httpClient.getWithBody(buildUpdateUrl(), json, HttpClient.HttpMethod.PUT);

                // The checksum is not saved on failure, so the next execute sends the request
                // again.
                if (!response.isSuccessful()) {
                    return new TransactionResult(callback, new ApiException(
                            InternalErrorCode.INTERNAL_ERROR,
                            "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody()
                    ));
                }

                // The checksum is saved only after the server has accepted the update.
                context.storage().setChecksum(checksum);

                // update last sync for personalized endpoints
                if (context.endpointInfo().isPersonalized()) {
                    context.storage().updateLastSync(context.endpointInfo().getEndpointId(), System.currentTimeMillis());
                }

            } catch (TransportException e) {
                // Only TransportException is mapped to SERVER_COMMUNICATION_FAILED; other
                // exceptions propagate to the caller.
                log.warn(e.getMessage());
                return new TransactionResult(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
            }
        }
        return new TransactionResult(callback);
    }

    /**
     * Only the values are hashed, in the map's iteration order; keys are not included. Null and
     * empty values are skipped, so they hash the same. An empty map gives the Adler-32 start value
     * of 1.
     */
    private long computeChecksum(Map<EndpointApiProperty, String> properties) {
        Adler32 checksum = new Adler32();
        for (String value: properties.values()) {
            if(value != null && !value.isEmpty()) {
                checksum.update(value.getBytes(Charset.forName("UTF-8")));
            }
        }
        return checksum.getValue();
    }

    /**
     * No separator is added before "v1/", so the direct download URL must already end with one.
     */
    private String buildUpdateUrl() {
        return context.endpointInfo().getDirectDownloadURL()
                + "v1/endpoint/"
                + context.endpointInfo().getEndpointId()
                + "/properties?accessToken="
                + context.storage().getAccessToken();
    }
}
