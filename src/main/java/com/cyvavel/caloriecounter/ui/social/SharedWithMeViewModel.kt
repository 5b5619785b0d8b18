/*
 * Loads the foods shared with the signed-in user and reports the outcome through six LiveData
 * streams the fragment observes: loading, offline, needsLogin, fetchFailed, sharedFoods and
 * profile, which carries an ErrorMessage. loadSharedFoods checks the network and resolves the
 * account. fetchSharedFoods then calls the share service inside viewModelScope. Every write uses
 * postValue, so results may come from any thread.
 */
package com.cyvavel.caloriecounter.ui.social

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import account.AccountInfo
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.account.runWithAccountInfo
import com.cyvavel.caloriecounter.core.network.Network
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import sharing.FoodItem
import foodsharing.FoodShareService as ShareFoodServiceApi
import app.prefs.PreferencesStore as UserPreferencesStore
import util.either.ErrorMessage
import kotlinx.coroutines.launch

class SharedWithMeViewModel(sharesStore: PersistentAccountStorage, foodsStore: ShareFoodServiceApi, private val birthdaysStore: UserPreferencesStore) : ViewModel() {

    private val sharesStore: PersistentAccountStorage

    private val foodsStore: ShareFoodServiceApi

    private val sharedFoods = MutableLiveData<List<FoodItem>>()

    private val loading = MutableLiveData<Boolean>()

    private val offline = MutableLiveData<Boolean>()

    private val needsLogin = MutableLiveData<Boolean>()

    private val fetchFailed = MutableLiveData<Boolean>()

    private val profile = MutableLiveData<ErrorMessage?>()

    init {
        this.sharesStore = sharesStore
        this.foodsStore = foodsStore
    }

    /**
     * The order of checks picks one outcome per call: offline first, then logged-out, then fetch.
     * Each result posts a fresh value, so observers fire again on every reload even when the value
     * is unchanged.
     */
    fun loadSharedFoods(context: Context) {
        if (!Network.isAvailable(context)) {
            // Loading is posted before offline, so the fragment's spinner handler, which ignores
            // the value, runs first and the offline prompt then replaces it.
            loading.postValue(false)
            offline.postValue(true)
            return
        }

        loading.postValue(true)

        // Both the account callback and its error callback report through LiveData only; nothing
        // is returned to the caller.
        runWithAccountInfo(
            context = context,
            environment = CalorieApplication.getInstance(context).getUserPreferences(),
            invoke = {
                val clientsInfo = it
                // Signed-out users get the login prompt instead of a fetch.
                if (clientsInfo.isLoggedIn) {
                    fetchSharedFoods(it)
                } else {
                    needsLogin.postValue(true)
                }
            },
            onError = {
                profile.postValue(it)
            }
        )
    }

    private fun fetchSharedFoods(account: AccountInfo) {
        viewModelScope.launch {
            // On success the "shrdFoodNtfCnt" preference is removed before the list is checked, so
            // empty results also clear it.
            foodsStore.retrieveFoodsSharedWith(
                userId = account.id,
                onSuccess = { foods: List<FoodItem> ->
                    birthdaysStore.preferences.edit()
                        .remove("shrdFoodNtfCnt")
                        .apply()
                    if (foods.isNotEmpty()) {
                        // Only a non-empty list reaches sharedFoods; an empty one is posted as
                        // fetchFailed, which makes the fragment show the share prompt.
                        sharedFoods.postValue(foods)
                    } else {
                        fetchFailed.postValue(true)
                    }
                },
                onError = { errorMsg ->
                    profile.postValue(errorMsg)
                }
            )
        }
    }

    /**
     * Only this getter narrows the stream to read-only LiveData; the others return the
     * MutableLiveData itself.
     */
    fun getSharedFoods(): LiveData<List<FoodItem>> = sharedFoods

    fun getLoading() = loading

    fun getOffline() = offline

    fun getNeedsLogin() = needsLogin

    fun getFetchFailed() = fetchFailed

    fun getProfile() = profile

}
