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
import domain.FoodItem
import domain.ShareFoodServiceApi
import domain.UserPreferencesStore
import util.either.ErrorMessage
import kotlinx.coroutines.launch

/**
 * Holds one LiveData per screen state; the fragment switches views by whichever one fires.
 */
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

    fun loadSharedFoods(context: Context) {
        // With no network, loading gets false and offline true, and no account lookup or fetch
        // runs.
        if (!Network.isAvailable(context)) {
            loading.j(false)
            offline.j(true)
            return
        }

        loading.j(true)

        // Failures to obtain the account go to profile, the same path as fetch errors.
        runWithAccountInfo(
            context = context,
            environment = CalorieApplication.getInstance(context).getEnvironment(),
            invoke = {
                fetchSharedFoods(it)
            },
            onError = {
                profile.j(it)
            }
        )
    }

    private fun fetchSharedFoods(account: AccountInfo) {
        // Launched in viewModelScope, so the call is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // Every success clears shrdFoodNtfCnt, even an empty one; an empty list goes to
            // fetchFailed, so the share prompt shows instead of an empty list.
            foodsStore.retrieveFoodsSharedWith(
                username = account.username,
                onSuccess = { foods: List<FoodItem> ->
                    birthdaysStore.getPreferences().edit()
                        .remove("shrdFoodNtfCnt")
                        .apply()
                    if (foods.isNotEmpty()) {
                        sharedFoods.j(foods)
                    } else {
                        fetchFailed.j(true)
                    }
                },
                onError = { errorMsg ->
                    profile.j(errorMsg)
                }
            )
        }
    }

    fun getSharedFoods(): LiveData<List<FoodItem>> = sharedFoods

    fun getLoading() = loading

    fun getOffline() = offline

    fun getNeedsLogin() = needsLogin

    fun getFetchFailed() = fetchFailed

    fun getProfile() = profile

}
