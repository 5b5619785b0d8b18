/*
 * Carries the facts of a food made of other foods: a kind code plus a list of ingredient records.
 * adaptToBDTO turns CompositeFoodFacts into this form. adaptToFoodFacts rebuilds it, converting
 * each ingredient through ConsumableSyncBDTO, which calls back here for composite ingredients, so
 * nesting of any depth is handled by recursion.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources.food

import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.google.gson.annotations.SerializedName as b_2

class CompositeFoodFactsSyncBDTO(@b_2("foodType") var foodType: Int,
                                 @b_2("ingredients") var ingredients: List<ConsumableSyncBDTO>) {

    companion object {

        /**
         * Ingredient order is preserved, and an empty food list gives an empty ingredients list.
         */
        @JvmStatic
        internal fun adaptToBDTO(source: CompositeFoodFacts): CompositeFoodFactsSyncBDTO {
            val servingsBDTO =
                CompositeFoodFactsSyncBDTO(source.kind, source.foods.map {
                    ConsumableSyncBDTO.adaptToConsumableSyncBDTO(
                        it
                    )
                })
            return servingsBDTO
        }
    }

    /**
     * Ingredients keep no per-user data: remoteId is null and the favorite, updated and deleted
     * flags are always false.
     */
    private fun buildFood(it: ConsumableSyncBDTO) =
        Food(
            id = it.id,
            masterId = it.masterId,
            language = Language.parse(it.language),
            remoteId = null,
            count = it.origin,
            name = it.adaptFoodName(),
            isFavorite = false,
            isUpdated = false,
            isDeleted = false,
            facts = it.adaptFoodFacts()
        )

    /**
     * The rebuilt facts keep foodType unchanged and the ingredients in list order.
     */
    fun adaptToFoodFacts() = CompositeFoodFacts(foodType, ingredients.map { buildFood(it) })

}
