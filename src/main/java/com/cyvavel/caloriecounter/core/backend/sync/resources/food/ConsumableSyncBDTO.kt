/*
 * Holds the shared synced shape of a food: identity, name parts, language code, origin, and
 * exactly one of simple or composite facts. adaptToConsumableSyncBDTO fills one facts slot
 * according to the food's isDetailed flag. adaptFoodFacts and adaptFoodName rebuild domain values
 * from the record. The class is open so FoodSyncBDTO can add the fields needed for syncing a food
 * on its own.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.food

import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.google.gson.annotations.SerializedName as b_2

open class ConsumableSyncBDTO(@b_2("id") var id: String,
                              @b_2("masterId") var masterId: String,
                              @b_2("name") var name: String,
                              @b_2("description") var description: String?,
                              @b_2("language") var language: String,
                              @b_2("origin") var origin: Int,
                              @b_2("simpleFacts") var simpleFacts: SimpleFoodFactsSyncBDTO?,
                              @b_2("compositeFacts") var compositeFacts: CompositeFoodFactsSyncBDTO?) {

    companion object {

        @JvmStatic
        fun adaptToConsumableSyncBDTO(food: Food) =
            when (food.facts.isDetailed) {
                // Not detailed means simple facts in the first slot; a facts object of any other
                // class throws ClassCastException.
                false -> SimpleFoodFactsSyncBDTO.fromFoodFacts(food.facts as SimpleFoodFacts) to null
                // Detailed means composite facts in the second slot, again with a cast that throws
                // on a mismatch.
                true -> null to CompositeFoodFactsSyncBDTO.adaptToBDTO(food.facts as CompositeFoodFacts)
            }.run {
                // Inside run, first and second are the simple and composite slots of the pair
                // built above.
                ConsumableSyncBDTO(
                    food.id,
                    food.masterId,
                    food.foodName.titleDisplay,
                    food.foodName.subtitleDisplay,
                    food.language.code(),
                    food.count,
                    first,
                    second)
            }

    }

    /**
     * Simple facts win if both are set; if neither is set, the !! throws NullPointerException.
     */
    internal fun adaptFoodFacts(): FoodFacts = simpleFacts?.adaptToFoodFacts()
            ?: compositeFacts!!.adaptToFoodFacts()

    /**
     * The description may be null, matching the nullable subtitle used when the record was built.
     */
    fun adaptFoodName() = FoodName(name, description)

}
