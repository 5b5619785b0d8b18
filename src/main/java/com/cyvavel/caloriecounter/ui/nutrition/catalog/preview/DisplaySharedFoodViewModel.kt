package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import account.AccountInfoProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.core.backend.social.BackendShareFoodServiceApi
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import kotlinx.coroutines.launch
import social.FoodItem
import social.FoodShareService

class DisplaySharedFoodViewModel : ViewModel() {

    /**
     * All three properties must be set before either method runs, or access throws.
     */
    lateinit var sessionProvider: AccountInfoProvider
    lateinit var foodRepository: FoodRepository
    lateinit var shareFoodApi: FoodShareService

    fun acceptSharedFood(foodShareRequest: FoodItem, listener: (Boolean) -> Unit) {
        // Runs in viewModelScope; if the view model is cleared first, the listener is never
        // called.
        viewModelScope.launch {
            val session = sessionProvider.get()
            val accepted = shareFoodApi.acceptSharedFood(session.accessToken, foodShareRequest)
            listener.invoke(accepted)
        }
    }

    /**
     * Suspends in the caller's coroutine, and the listener runs there after the request returns.
     */
    suspend fun deleteSharedFood(foodShareId: String, listener: (Boolean) -> Unit) {
        val session = sessionProvider.get()
        // Only BackendShareFoodServiceApi is supported here; any other FoodShareService throws a
        // ClassCastException.
        val success = (shareFoodApi as BackendShareFoodServiceApi)
            .deleteSharedFood(session.accessToken, foodShareId)

        listener.invoke(success)
    }
}
