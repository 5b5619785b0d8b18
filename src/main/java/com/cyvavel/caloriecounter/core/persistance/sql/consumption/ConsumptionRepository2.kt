/*
 * Declares the contract for storing consumptions: turning a NewConsumption into a Consumption,
 * then inserting, updating, removing and counting them, and looking them up by food or by a list
 * of NewConsumption values.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.consumption

import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.NewConsumption

interface ConsumptionRepository2 {
    fun findConsumptionsByIds(ids: ArrayList<NewConsumption>): ArrayList<Consumption>

    fun count(): Long

    fun updateConsumption(consumption: Consumption)

    fun getConsumptionsForFood(foodId: String): ArrayList<Consumption>

    fun insertConsumption(consumption: Consumption)

    fun removeConsumption(consumed: Consumption)

    fun createConsumption(newCons: NewConsumption): Consumption
}
