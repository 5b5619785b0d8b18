/*
 * Holds a serialized composite food (a foodType number and a list of serialized ingredients) and
 * rebuilds domain composite facts from it.
 */
package com.cyvavel.caloriecounter.core.backend.common

import com.google.gson.annotations.SerializedName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts

data class CompositeFoodFactsBDTO(
    @SerializedName("foodType") var foodType: Int,
    @SerializedName("ingredients") val ingredients: List<ConsumableBDTO>,
) {
    companion object

    /**
     * Each ingredient becomes a non-favorite food with no parent id, and foodType is passed on as
     * servings.
     */
    fun adaptToDomain(): FoodFacts {
        return CompositeFoodFacts(
            foods = ingredients.map { it.adaptToDomain(parentId = null, favorite = false) },
            servings = foodType
        )
    }
}
