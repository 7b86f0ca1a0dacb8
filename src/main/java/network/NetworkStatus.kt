package network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Emits whether an internet-capable network is available: the current state first, then each
 * change, until the collector stops.
 */
fun ConnectivityManager.observe(): Flow<Boolean> = callbackFlow {
    // onLost reports the active network's state rather than false, because another network may
    // still carry internet.
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Repeated values are dropped by distinctUntilChanged.
            trySend(true)
        }

        override fun onLost(network: Network) {
            trySend(isOnline())
        }

        override fun onUnavailable() {
            trySend(false)
        }
    }
    // The current state goes out before registering, so a collector gets a value even if no
    // callback fires.
    trySend(isOnline())
    val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
    registerNetworkCallback(request, callback)
    // Unregisters when collection stops. Without this, the callback would stay registered.
    awaitClose { unregisterNetworkCallback(callback) }
}.distinctUntilChanged()

/**
 * Each of these aliases registers its own callback per collection.
 */
fun ConnectivityManager.observeConnectivity(): Flow<Boolean> = observe()

fun ConnectivityManager.connectivityFlow(): Flow<Boolean> = observe()

fun networkStatusFlow(connectivityManager: ConnectivityManager): Flow<Boolean> = connectivityManager.observe()

private fun ConnectivityManager.isOnline(): Boolean =
    getNetworkCapabilities(activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
