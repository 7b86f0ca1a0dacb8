/*
 * Task that sends one request to that request's endpoint and returns the server response. A
 * FatalRequestException propagates to whoever runs the task. Any other RequestException is
 * swallowed and reported as Response.EMPTY, so callers must treat that value as a non-fatal
 * failure.
 */
package app.bugfender.pipeline;

import exceptions.FatalRequestException;
import exceptions.RequestException;
import model.Request;
import model.Response;
import provider.ValueProvider;
import transport.Sender;

import java.util.concurrent.Callable;

public class SendCallable implements Callable<Response> {
    private final Sender sender;
    private final Request request;
    private final ValueProvider<String> idSupplier;

    public SendCallable(Sender sender, Request request, ValueProvider<String> idSupplier) {
        this.sender = sender;
        this.request = request;
        this.idSupplier = idSupplier;
    }

    @Override
    public Response call() {
        try {
            // The id comes from the supplier each time call() runs, not once when the task is
            // built.
            return sender.send(request.getEndpoint(), request, idSupplier.get(true));
        } catch (RequestException e) {
            if (e instanceof FatalRequestException) {
                throw e;
            } else {
                return Response.EMPTY;
            }
        }
    }
}
