/*
 * Keeps the consumable under edit and the pending nutrition change as LiveData, and merges the
 * change into a new Consumable on request. Both must be set before applyIngredientWeights runs,
 * since each is read with a non-null assertion. Detailed facts take new ingredient weights matched
 * by id; other facts get the change's weight through withEnergyOverride.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.PremiumStatus
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

class ConsumableEditViewModel(
    val consumableRepository: ConsumptionRepository,
    val foodSearch: LiveFoodSearch,
    val userPreferences : PersistentAccountStorage,
    val nutritionRepository: PremiumStatus
) : ViewModel() {

    val consumableLive = MutableLiveData<Consumable>()
    val nutritionChange = MutableLiveData<NutritionChange>();

    /**
     * Throws NullPointerException if read before consumableLive has a value.
     */
    val consumable: Consumable get() {
        return consumableLive.value!!
    }

    fun applyIngredientWeights(): Consumable {
        val food = consumable;
        val nutritionChange = nutritionChange.value!!;
        val newFacts = if (food.facts.isDetailed) {
            val detaled = food.facts as CompositeFoodFacts;
            // Ingredients a at 100 and b at 50 give {a=100, b=50}; a repeated id keeps its last
            // weight.
            val newWeights = (nutritionChange.foodFacts as CompositeFoodFacts).foods
                .map{it.id to it.facts.weight}
                .toMap()
            // Keeps the current kind and ingredient order; any current ingredient missing from the
            // map throws ProgrammerMistakeException.
            CompositeFoodFacts(detaled.kind, detaled.foods.map {
                val newWeight = newWeights[it.id]
                    ?: throw ProgrammerMistakeException("An ingredient weight update is requested for CompositeFoodFacts however ingredient ${it.id} doesn't have a weight provided. Provided weights are: $newWeights")
                it.withWeight<Food>(newWeight)!!
            })
        } else {
            food.facts.withEnergyOverride(nutritionChange.foodFacts.weight);
        }
        return food.withFacts<Consumable>(newFacts)!!
    }
}
