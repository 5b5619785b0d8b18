/*
 * Handles the confirm button of a shared-food deletion dialog by checking connectivity first. Only
 * when a usable network exists does it ask the fragment's view model to delete the fragment's
 * shared food, passing a ConfirmFoodDeletion built from this dialog and fragment. When offline it
 * shows a toast and deletes nothing.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils

class DeleteFoodClickListener(private val fragment: SharedFoodDisplayFragment) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        val context = fragment.requireContext()
        val connectionManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Online only with an active Wi-Fi, cellular or Ethernet transport
        var isOnline = false
        val activeNetwork = connectionManager.activeNetwork
        // activeNetwork is null when there is no default network, and the capabilities may be
        // null; either case, or a network with none of these three transports, counts as offline.
        if (activeNetwork != null) {
            val capabilities = connectionManager.getNetworkCapabilities(activeNetwork)
            if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                isOnline = true
            }
        }
        if (isOnline.not()) {
            HelperUtils.showToast(fragment.requireContext(), R.string.backend_account_offline)
        } else {
            fragment.viewModel.deleteSharedFood(
                fragment.getSharedFoodInfo(),
                ConfirmFoodDeletion(dialog, fragment))
        }
    }
}
