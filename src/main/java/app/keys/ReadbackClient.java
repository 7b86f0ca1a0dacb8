/*
 * Runs a readback exchange. It posts an open request built from the access id, device id and
 * device token, then sends each batch of hex APDUs the server returns to a reader session on the
 * Seos applet. It returns the collected responses with PUT and repeats until a reply holds an
 * empty batch. The reader session is opened only when the first batch is non-empty, and it is
 * closed in a finally block whether the exchange ends normally or with an exception. setHttpClient
 * can replace the default client before sync runs.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.readback.Apdus;
import com.assaabloy.mobilekeys.api.internal.readback.Open;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays readback APDUs between a server endpoint and the Seos applet.
 * For parsing, it uses GSON.
 * For sending data over, it uses an HttpClient.
 */
public class ReadbackClient {

    private HttpClient httpClient = new SimpleHttpClient();
    private final SecureElementApi sessionOpener;
    private final Long accessId;
    private final String deviceId;
    private final String deviceToken;

    public ReadbackClient(SecureElementApi sessionOpener, Long accessId, String deviceId, String deviceToken) {
        this.sessionOpener = sessionOpener;
        this.accessId = accessId;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
    }

    /**
     * Sends the APDUs in list order and records every response as hex, including partial ones. For
     * example, if the first of two commands gets a more-data status and then a valid one, and the
     * second gets a valid one, the list holds three responses. A status that is neither more-data
     * nor valid ends the whole batch at once, so the server gets responses up to and including the
     * failing one.
     */
    private List<String> processApdus(ReaderSession session, List<String> apdusList) {
        List<String> responses = new ArrayList<>(apdusList.size());
        for (String apdu : apdusList) {
            ApduCommand cmd = ApduCommand.parseHexString(apdu);
            while (true) {
                ApduResult apduResult = session.process(cmd);
                responses.add(apduResult.toHexString());
                if (apduResult.isMoreDataStatus()) {
                    // The follow-up command is built from the previous status, and its result is
                    // recorded and checked in the next pass of the loop.
                    cmd = SeosApduFactory.getResponseCommand(apduResult.status());
                }
                else {
                    if (apduResult.isValidStatus()) {
                        break;
                    } else {
                        return responses;
                    }
                }
            }
        }
        return responses;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void sync(String baseUrl) {
        ReaderSession readerSession = null;
        try {
            // make call to external api

            // open command
            Open open = new Open(accessId, deviceId, deviceToken);
            String body = new Gson().toJson(open);
            HttpResponse response =
                    httpClient.getWithBody(baseUrl, body, HttpClient.HttpMethod.POST);
            // A failed open request aborts before any session is opened and carries the server's
            // error message in an HttpRequestException.
            if (!response.isSuccessful()) {
                throw new HttpRequestException("HTTP request error: " + response.getErrorMessage());
            }

            // parse response
            Apdus apdus = new Gson().fromJson(response.getBody(), Apdus.class);
            if (!apdus.getReadbackApdus().isEmpty())  {
                // open reader session and process apdus
                readerSession = sessionOpener.openReaderSession(SeosConstants.getSeosAppletAid(), false);

                // send apdus from server to the credential
                while (!apdus.getReadbackApdus().isEmpty()) {

                    // process apdus
                    List<String> responses = processApdus(readerSession, apdus.getReadbackApdus());

                    // send responses to external api
                    String apdusBody = new Gson().toJson(new Apdus(apdus.getSessionId(), responses));
                    // Each PUT carries the session id from the latest server reply, and the body
                    // of this reply supplies the next batch or an empty one that ends the loop.
                    response = httpClient.getWithBody(baseUrl, apdusBody, HttpClient.HttpMethod.PUT);
                    if (!response.isSuccessful()) {
                        throw new HttpRequestException("HTTP request error: " + response.getErrorMessage());
                    }

                    // parse response and process again as long as the `readbackApdus` array is non empty
                    apdus = new Gson().fromJson(response.getBody(), Apdus.class);
                }
            }
        } finally {
            // readerSession stays null when the first batch was empty or a failure came before it
            // was opened, so only a session that was actually opened gets closed.
            if (readerSession != null) {
                readerSession.close();
            }
        }
    }

}
