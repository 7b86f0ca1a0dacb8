/*
 * Callback-based counterpart of the send callable. It sends the request on whatever thread runs it
 * and reports the outcome through an optional callback: the response on success, or any
 * RequestException, fatal or not, on failure.
 */
package app.bugfender.pipeline;

import callback.Callback;
import exceptions.RequestException;
import model.Request;
import model.Response;
import provider.ValueProvider;
import transport.Sender;

public class SendRunnable implements Runnable {
    private Sender sender;
    private Request request;
    private final ValueProvider<String> idSupplier;
    private Callback<Response> callback;

    public SendRunnable(Sender sender, Request request, ValueProvider<String> idSupplier, Callback<Response> callback) {
        this.sender = sender;
        this.request = request;
        this.idSupplier = idSupplier;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Response response =
                    sender.send(request.getEndpoint(), request, idSupplier.get(true));
            // A null callback is allowed; the send still happens and its outcome is discarded.
            if (callback != null) {
                callback.onSuccess(response);
            }
        } catch (RequestException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
