package com.cyvavel.caloriecounter.core.persistance.sql.food

import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository2
import util.either.FoodListener

class FoodDeletionHandler(consumptionRepository: ConsumptionRepository,
                          foodRepository: FoodRepository,
) : FoodListener {
    val foodRepository: FoodRepository = foodRepository
    /**
     * Held as ConsumptionRepository2, so only that interface's methods are reachable here.
     */
    val consumptionRepository: ConsumptionRepository2 = consumptionRepository

    override fun accept(food: Food) {
        // The food and every recipe using it are soft-deleted in one transaction; a food known to
        // the server is flagged so the deletion gets synced.
        foodRepository.runInTransaction { foodRepository.recursiveDelete(it, food.id, false, true) }
    }

    fun getFoodHistory(foodId: String): List<FoodRepository.FoodParent> {
        return foodRepository.findParents(foodId)
    }
}
