/*
 * Reacts to a menu click by gating the share flow on connectivity and login; the clicked item
 * itself is not inspected. Offline, it shows a toast; online but logged out, it starts the account
 * screen; otherwise it opens ShareFoodActivity with the displayed food as a Parcelable extra under
 * the key "nutrition". Every path returns true, so the click is always reported as consumed.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.MenuItem
import android.view.MenuItem.OnMenuItemClickListener
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.ShareFoodActivity

class FoodMenuClickListener(private val fragment: FoodDisplayFragment) :
    OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val activity = fragment.requireActivity()
        val connectionManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Online only with an active Wi-Fi, cellular or Ethernet transport
        var isOnline = false
        val activeNetwork = connectionManager.activeNetwork
        // Same test as in DeleteFoodClickListener: no active network, no capabilities, or none of
        // Wi-Fi, cellular or Ethernet means offline.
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
        } else if (fragment.foodSelectedViewModel.userPreferences.getProfile().isLoggedIn.not()) {
            AccountActivity.AccountActivityLauncher.start(fragment.requireContext())
        }else {
            val context = fragment.requireContext()
            // Throws ClassCastException if the fragment's consumable is not a Food; Food must be
            // Parcelable for putParcelable to accept it.
            val food = fragment.consumable as Food
            val shareIntent = Intent(context, ShareFoodActivity::class.java).apply {
                val mBundle = Bundle()
                mBundle.putParcelable("nutrition", food)
                putExtras(mBundle)
            }
            context.startActivity(shareIntent)
        }
        return true;
    }
}
