package secureauth.android.token.common.wear;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

/**
 * Puts the account list on the data layer for the watch.
 */
public final class WearDataSender {

    private WearDataSender() {
    }

    public static void send(Context context, String path, ArrayList<DataMap> accounts, long version) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putDataMapArrayList("account_list", accounts);
        // The version changes the data item even when the list is equal, so the watch still gets a
        // change.
        request.getDataMap().putLong("data_version", version);
        // Urgent, so the item is synced without the usual batching delay.
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest().setUrgent());
    }
}
