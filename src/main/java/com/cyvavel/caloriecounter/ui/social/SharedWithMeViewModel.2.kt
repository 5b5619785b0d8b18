package com.cyvavel.caloriecounter.ui.social

import android.content.Context
import android.net.ConnectivityManager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.t_2
import androidx.lifecycle.viewModelScope

import sharing.FoodItem
import sharing.FoodShareService
import sharing.SharesStore

import account.AccountInfo
import account.AccountInfoProvider

import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage

import kotlinx.coroutines.M_2
import kotlinx.coroutines.launch

import util.either.ErrorMessage

class SharedWithMeViewModel(
    userPrefs: PersistentAccountStorage,
    foodsStore: FoodShareService,
    sharesStore: SharesStore,
) : ViewModel() {
    val userPrefs: AccountInfoProvider
    val foodsStore: FoodShareService
    val sharesStore: SharesStore
    val sharedFoods: t_2<List<FoodItem>> = t_2()
    val fetchFailed: t_2<Boolean> = t_2()
    val needsLogin: t_2<Boolean> = t_2()
    val offline: t_2<Boolean> = t_2()
    val loading: t_2<Boolean> = t_2()
    val profile: t_2<ErrorMessage> = t_2()
    /**
     * Read from userPrefs on the first load and then reused, so later loads see the same login
     * state.
     */
    var client: AccountInfo? = null

    init {
        this.userPrefs = userPrefs
        this.foodsStore = foodsStore
        this.sharesStore = sharesStore
    }

    fun loadSharedFoods(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork != null) {
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            // Only the three listed transports count as connected; missing capabilities or any
            // other transport falls through to offline.
            if (capabilities != null &&
                (
                    capabilities.hasTransport(1) ||
                        capabilities.hasTransport(0) ||
                        capabilities.hasTransport(3)
                )
            ) {
                var clientsInfo = this.client
                if (clientsInfo == null) {
                    clientsInfo = this.userPrefs.getProfile()
                    this.client = clientsInfo
                }
                // loading goes true before the fetch starts and false only after the result is
                // stored.
                if (clientsInfo.isLoggedIn) {
                    loading.j(true)
                    // Tied to viewModelScope, so the fetch is cancelled when the view model is
                    // cleared.
                    viewModelScope.launch(M_2.b) {
                        sharedFoods.i(foodsStore.getSharedFoods(clientsInfo))
                        loading.i(false)
                    }
                } else {
                    needsLogin.i(true)
                }
                // Returning here means offline is set only when no usable network was found.
                return
            }
        }
        offline.i(true)
    }
}
