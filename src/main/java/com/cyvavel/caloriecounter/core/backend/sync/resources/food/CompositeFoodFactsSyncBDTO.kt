package com.cyvavel.caloriecounter.core.backend.sync.resources.food

import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.utils.language.Language
import w3.b_2

/**
 * foodType carries the serving count taken from CompositeFoodFacts.servings. Ingredients may
 * themselves be composite, so both conversions recurse.
 */
class CompositeFoodFactsSyncBDTO(@b_2("foodType") var foodType: Int,
                                 @b_2("ingredients") var ingredients: List<ConsumableSyncBDTO>) {

    companion object {

        @JvmStatic
        internal fun adaptToBDTO(source: CompositeFoodFacts): CompositeFoodFactsSyncBDTO {
            val servingsBDTO =
                CompositeFoodFactsSyncBDTO(source.servings, source.foods.map {
                    ConsumableSyncBDTO.adaptToConsumableSyncBDTO(
                        it
                    )
                })
            return servingsBDTO
        }
    }

    /**
     * Ingredients come back with a null remoteId and favorite, review and deleted all false, since
     * those fields are not in this payload.
     */
    private fun buildFood(it: ConsumableSyncBDTO) =
        Food(
            id = it.id,
            masterId = it.masterId,
            language = Language.parse(it.language),
            remoteId = null,
            origin = it.origin,
            foodName = it.adaptFoodName(),
            isFavorite = false,
            foodReviewRequired = false,
            isDeleted = false,
            facts = it.adaptFoodFacts()
        )

    fun adaptToFoodFacts() = CompositeFoodFacts(foodType, ingredients.map { buildFood(it) })

}
