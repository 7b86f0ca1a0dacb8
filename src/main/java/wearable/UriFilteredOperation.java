/*
 * Queued operation that carries a uri and a filter type. When run, it takes the ServiceStub
 * obtained from the ServiceClient and calls countDataItems with them, reporting through a
 * ResultCallback that wraps this operation.
 */
package wearable;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import apiclient.ApiClient;
import apiclient.ApiDefinition;
import apiclient.ApiResult;

final class UriFilteredOperation extends DataApiOperation {
    final Uri uri;
    final int filterType;

    UriFilteredOperation(DataApiImpl dataApiImpl, ApiClient googleApiClient, Uri uri, int filterType) {
        super(googleApiClient);
        this.uri = uri;
        this.filterType = filterType;
    }

    /**
     * On failure the result keeps the given Status and reports a count of 0.
     */
    @Override
    protected final ApiResult createFailedResult(Status status) {
        return new CountResult(status, 0);
    }

    @Override
    protected final void doExecute(ApiDefinition.Client client) throws RemoteException {
        ServiceClient serviceClient = (ServiceClient) client;
        Uri uri = this.uri;
        int filterType = this.filterType;
        ((ServiceStub) serviceClient.D()).countDataItems(new ResultCallback(this), uri, filterType);
    }
}
