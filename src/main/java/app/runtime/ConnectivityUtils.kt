/*
 * Extension that registers a callback following the system's default network.
 */
package app.runtime

import android.net.ConnectivityManager

fun ConnectivityManager.registerDefaultCallback(networkCallback : ConnectivityManager.NetworkCallback) {
    registerDefaultNetworkCallback(networkCallback)
}
