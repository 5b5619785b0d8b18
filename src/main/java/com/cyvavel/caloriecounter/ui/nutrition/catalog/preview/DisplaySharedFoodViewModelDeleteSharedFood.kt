/*
 * Deletes a shared food by its id and passes callback through unchanged.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import sharing.FoodItem

suspend fun DisplaySharedFoodViewModel.deleteSharedFood(sharedWithMeFood: FoodItem, callback: (Boolean) -> Unit) {
    deleteSharedFood(sharedWithMeFood.id, callback)
}
