/*
 * Reports whether the active network can carry backend calls, judged only by its transport types.
 */
package com.cyvavel.caloriecounter.core.network

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device has a usable connection for backend calls. */
object Network {
    fun isAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the check ends false without asking for capabilities.
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork != null) {
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            // Null capabilities count as no connection; any one of transports 1, 0 or 3 is enough.
            if (capabilities != null &&
                (
                    capabilities.hasTransport(1) ||
                        capabilities.hasTransport(0) ||
                        capabilities.hasTransport(3)
                )
            ) {
                return true
            }
        }
        return false
    }
}
