/*
 * Reports network availability and forwards connectivity-change broadcasts to one readback
 * listener while registered. Register installs the receiver and stores the listener. Unregister
 * removes both, after which broadcasts are ignored.
 */
package app.keys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import logging.AsmClient;
import logging.LoggerFactory;

public class NetworkReceiver extends BroadcastReceiver implements NetworkMonitor {

    private static final AsmClient log = LoggerFactory.getLogger(NetworkReceiver.class);

    private final Context context;
    /**
     * Holds a single listener; a second register call replaces the first.
     */
    private ReadbackListener registeredListener;

    public NetworkReceiver(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Needs an active network that is both available and connected; no active network gives
        // false.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    @Override
    public void unregister() {
        log.debug("unregister");
        context.unregisterReceiver(this);
        // Cleared so that a broadcast delivered after unregistering does nothing.
        this.registeredListener = null;
    }

    @Override
    public void register(ReadbackListener listener) {
        log.debug("register: {}", listener.getClass().getSimpleName());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
        this.registeredListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored and the state is re-read from ConnectivityManager.
        // Only a gain of connectivity is forwarded, never a loss.
        if (registeredListener != null) {
            if (isNetworkAvailable()) {
                log.debug("Network became available");
                registeredListener.onNetworkAvailable();
            }
        }
    }
}
