package com.cyvavel.caloriecounter.core.persistance.sql.food

import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository2
import util.either.FoodListener

class FoodDeletionHandler(consumptionRepository: ConsumptionRepository,
                          foodRepository: FoodRepository,
) : FoodListener {
    private val foodRepository: FoodRepository = foodRepository
    /**
     * Held as ConsumptionRepository2, so only that interface's methods are reachable here.
     */
    private val consumptionRepository: ConsumptionRepository2 = consumptionRepository

    override fun accept(food: Food) {
        // The recursive delete is handed to runInTransaction as a whole, not run step by step.
        foodRepository.runInTransaction(foodRepository.recursiveDelete(food.id, true))
    }

    fun getFoodHistory(foodId: String): List<FoodRepository.FoodParent> {
        return foodRepository.findParents(foodId)
    }
}
