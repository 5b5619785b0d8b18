package com.cyvavel.caloriecounter.core.backend.common

import com.google.gson.annotations.SerializedName
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.formatGlycemicIndex
import com.cyvavel.caloriecounter.core.utils.language.Language

/**
 * Only one of simpleFacts and compositeFacts is set by adaptFromDomain. A payload with neither
 * fails in adaptToDomain, and if both are present simpleFacts wins.
 */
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
         * isDetailed decides the branch, and the matching cast throws if the facts object is of
         * the other type. Composite facts recurse into this method for every ingredient, so
         * nesting depth follows the domain tree.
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
                SimpleFoodFactsBDTO(
                    calories = macros.calories,
                    foodType = servings,
                    carbohydrates = macros.carbohydrates,
                    proteins = macros.proteins,
                    fats = macros.fats,
                    fiber = detailed.carbohydrates.fiber.value,
                    sugar = detailed.carbohydrates.sugar.value,
                    glycemicIndex = detailed.carbohydrates.glycemicIndex.value?.let {
                        // The glycemic index travels as formatted text; a missing value stays null
                        // rather than an empty string.
                        formatGlycemicIndex(it)
                    },
                    monounsaturated = detailed.fats.monounsaturated.value,
                    polyunsaturated = detailed.fats.polyunsaturated.value,
                    trans = detailed.fats.trans.value,
                    cholesterol = detailed.other.cholesterol.value,
                    sodium = detailed.other.sodium.value,
                    water = detailed.other.water.value,
                    potassium = detailed.other.potassium.value,
                    grams = weight.grams,
                    cookedGrams = macros.cookedWeight?.grams,
                )
            } else null,
            compositeFacts = if (foodFacts.isDetailed) (foodFacts as CompositeFoodFacts).run {
                CompositeFoodFactsBDTO(
                    foodType = servings,
                    ingredients = foods.map {
                        // Each ingredient keeps its own id, masterId and origin. Its title and
                        // subtitle are split back into name and description.
                        ConsumableBDTO.adaptFromDomain(
                            id = it.id,
                            masterId = it.masterId,
                            language = it.language.code(),
                            origin = it.origin,
                            name = it.name.titleDisplay,
                            description = it.name.subtitleDisplay,
                            foodFacts = it.facts,
                        )
                    }
                )
            } else null
        )
    }

    /**
     * parentId and favorite are not in the payload, so the caller supplies them. Foods built here
     * are never restaurant or custom entries.
     */
    fun adaptToDomain(parentId: String?, favorite: Boolean): Food {
        return Food(
            id = id,
            masterId = masterId,
            language = Language.LanguageParser.parse(language),
            origin = origin,
            name = FoodName(
                title = name,
                subtitle = description,
            ),
            favorite = favorite,
            facts = simpleFacts?.adaptToDomain() ?: compositeFacts!!.adaptToDomain(),
            parentId = parentId,
            isRestaurant = false,
            isCustom = false,
        )
    }
}
