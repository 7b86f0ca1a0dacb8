/*
 * Queued operation that, when run, casts the client to ServiceClient and calls putData with itself
 * and the stored PutDataRequest.
 */
package wearable;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.PutDataRequest;

import apiclient.ApiClient;
import apiclient.ApiDefinition;
import apiclient.ApiResult;

final class PutDataOperation extends DataApiOperation {

    final PutDataRequest request;

    PutDataOperation(DataApiImpl dataApiImpl, ApiClient googleApiClient, PutDataRequest request) {
        super(googleApiClient);
        this.request = request;
    }

    /**
     * Pairs the given Status with a null DataEntry, so calling e() on a failed result returns
     * null.
     */
    @Override
    public final ApiResult createFailedResult(Status status) {
        return new DataApiResult(status, null);
    }

    @Override
    protected final void doExecute(ApiDefinition.Client client) throws RemoteException {
        ServiceClient serviceClient = (ServiceClient) client;
        serviceClient.putData(this, request);
    }
}
