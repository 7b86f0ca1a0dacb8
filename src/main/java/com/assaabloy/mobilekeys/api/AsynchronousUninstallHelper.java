package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;

import keys.HttpClientImpl;
import keys.HttpRequest;
import app.keys.TransportException;

public final class AsynchronousUninstallHelper {

    private AsynchronousUninstallHelper() {
        // Do not construct
    }

    /**
     * Sends the acknowledgement content of the given parameters to their URL with a POST request.
     *
     * @param acknowledgeUninstallIntent the URL and content of the acknowledgement
     * @throws MobileKeysException if the server reports an error or cannot be reached
     */
    public static void acknowledgeUninstall(AsynchronousUninstallParameters acknowledgeUninstallIntent) throws MobileKeysException {
        // Any reply flagged as an error becomes UNKNOWN_ERROR, while a transport failure is
        // reported separately as SERVER_COMMUNICATION_FAILED.
        try
        {
            // A new client is built on every call; nothing is kept between acknowledgements.
            HttpClientImpl httpClient = new HttpClientImpl();

            if (httpClient.getWithBody(acknowledgeUninstallIntent.url(), acknowledgeUninstallIntent.content(), HttpRequest.Method.POST).hasError())
            {
                throw new MobileKeysException(InternalErrorCode.UNKNOWN_ERROR);
            }
        }
        catch (TransportException e) {
            throw new MobileKeysException(InternalErrorCode.SERVER_COMMUNICATION_FAILED);
        }
    }
}
