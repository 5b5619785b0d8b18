/*
 * Maps a food between its domain model and the Gson-serialized shape used by the backend.
 * adaptFromDomain fills exactly one of the two facts fields: flat nutrient numbers, or a composite
 * whose ingredients are themselves ConsumableBDTOs. adaptToDomain reads them back the same way, so
 * composite foods nest to any depth. The origin field carries the domain count, and the language
 * travels as its code string.
 */
package com.cyvavel.caloriecounter.core.backend.common

import com.google.gson.annotations.SerializedName
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.formatGlycemicIndex
import com.cyvavel.caloriecounter.core.utils.language.Language

data class ConsumableBDTO(
    @SerializedName("id") val id: String,
    @SerializedName("masterId") val masterId: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("language") val language: String,
    @SerializedName("origin") val origin: Int,
    @SerializedName("simpleFacts") val simpleFacts: SimpleFoodFactsBDTO?,
    @SerializedName("compositeFacts") val compositeFacts: CompositeFoodFactsBDTO?,
) {

    companion object {
        /**
         * The isDetailed flag picks the branch. When it is false the facts must be
         * SimpleFoodFacts, and when it is true they must be CompositeFoodFacts; a mismatch throws
         * ClassCastException at the cast.
         */
        fun adaptFromDomain(
            id: String,
            masterId: String,
            name: String,
            description: String?,
            language: String,
            origin: Int,
            foodFacts: FoodFacts,
        ): ConsumableBDTO = ConsumableBDTO(
            id = id,
            masterId = masterId,
            name = name,
            description = description,
            language = language,
            origin = origin,
            simpleFacts = if (!foodFacts.isDetailed) (foodFacts as SimpleFoodFacts).run {
                // Only the macro totals are required. Each detailed nutrient is copied as is, so a
                // null stays null. grams comes from the food's weight, while cookedGrams comes
                // from the macros' weight and is null when that weight is absent.
                SimpleFoodFactsBDTO(
                    calories = macros.calories,
                    foodType = kind,
                    carbohydrates = macros.carbs,
                    proteins = macros.protein,
                    fats = macros.fat,
                    fiber = detailed.carbohydrates.fiber,
                    sugar = detailed.carbohydrates.sugar,
                    glycemicIndex = detailed.carbohydrates.glycemicIndex?.let {
                        // The glycemic index is sent as a formatted string, and
                        // SimpleFoodFactsBDTO.adaptToDomain parses it back.
                        formatGlycemicIndex(it)
                    },
                    monounsaturated = detailed.fats.monounsaturated,
                    polyunsaturated = detailed.fats.polyunsaturated,
                    trans = detailed.fats.trans,
                    cholesterol = detailed.other.cholesterol,
                    sodium = detailed.other.sodium,
                    water = detailed.other.water,
                    potassium = detailed.other.potassium,
                    grams = weight.grams,
                    cookedGrams = macros.weight?.grams,
                )
            } else null,
            compositeFacts = if (foodFacts.isDetailed) (foodFacts as CompositeFoodFacts).run {
                // The composite's kind is written as foodType and read back as servings.
                CompositeFoodFactsBDTO(
                    foodType = kind,
                    ingredients = foods.map {
                        // Ingredients recurse through this same function, and their display title
                        // and subtitle become name and description.
                        ConsumableBDTO.adaptFromDomain(
                            id = it.id,
                            masterId = it.masterId,
                            language = it.language.code(),
                            origin = it.count,
                            name = it.foodName.titleDisplay,
                            description = it.foodName.subtitleDisplay,
                            foodFacts = it.facts,
                        )
                    }
                )
            } else null
        )
    }

    /**
     * Simple facts win when present, and the composite is used only when simpleFacts is null. If
     * both are null, the !! throws NullPointerException. The rebuilt food is never marked updated
     * or deleted.
     */
    fun adaptToDomain(parentId: String?, favorite: Boolean): Food {
        return Food(
            id = id,
            masterId = masterId,
            language = Language.LanguageParser.parse(language),
            count = origin,
            name = FoodName(
                title = name,
                subtitle = description,
            ),
            isFavorite = favorite,
            facts = simpleFacts?.adaptToDomain() ?: compositeFacts!!.adaptToDomain(),
            isUpdated = false,
            isDeleted = false,
        )
    }
}
