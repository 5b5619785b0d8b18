/*
 * Saves a food shared with the user into the repository, then deletes the share by its id and
 * passes callback along.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import sharing.FoodItem

suspend fun DisplaySharedFoodViewModel.acceptSharedFood(sharedWithMeFood: FoodItem, callback: (Boolean) -> Unit) {
    foodRepository.addFood(sharedWithMeFood.food)
    deleteSharedFood(sharedWithMeFood.id, callback)
}
