/*
 * Accepts or deletes a food that was shared with the user. acceptSharedFood saves the food into
 * the local repository inside viewModelScope and then calls deleteSharedFood. deleteSharedFood
 * removes the share on the backend for the current profile and hands the backend's success flag to
 * the caller's listener.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import account.AccountInfoProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.core.backend.social.BackendShareFoodServiceApi
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodRepository
import foodsharing.FoodShareService
import kotlinx.coroutines.launch
import sharing.FoodItem

class DisplaySharedFoodViewModel(
    val shareFoodApi: FoodShareService,
    val foodRepository: FoodRepository,
    val sessionProvider: AccountInfoProvider,
) : ViewModel() {

    fun acceptSharedFood(foodShareRequest: FoodItem, listener: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Adds the food before removing the shared entry. The listener reports only the delete,
            // and a failing save leaves the share in place.
            foodRepository.save(foodShareRequest.food)
            deleteSharedFood(foodShareRequest.id, listener)
        }
    }

    suspend fun deleteSharedFood(foodShareId: String, listener: (Boolean) -> Unit) {
        val session = sessionProvider.getProfile()
        // The injected service must be a BackendShareFoodServiceApi; any other FoodShareService
        // makes this cast throw ClassCastException.
        val success = (shareFoodApi as BackendShareFoodServiceApi)
            .deleteSharedFood(session.id, foodShareId)

        listener.invoke(success)
    }
}
