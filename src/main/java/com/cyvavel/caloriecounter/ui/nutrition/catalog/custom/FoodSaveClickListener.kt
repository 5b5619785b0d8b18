package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.content.DialogInterface
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodDeletionHandler
import util.either.FoodListener

class FoodSaveClickListener(
    recipeRepository: FoodDeletionHandler,
    private val food: CustomFood,
    private val fragment: CommonRecipeFragment
) : DialogInterface.OnClickListener {

    private val recipeRepository: FoodListener = recipeRepository

    /**
     * Deletes the food, closes the dialog, then leaves the fragment without asking to confirm again.
     * The button index is ignored.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        recipeRepository.accept(food)
        di.dismiss()
        fragment.exitWithoutConfirm()
    }
}
