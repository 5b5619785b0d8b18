/*
 * Declares read access to nutrition data by date: one day's nutrients as a MutableDailyNutrients,
 * a DailyNutrientsCollection over a DateTime range, and the consumptions in that range.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.consumption

import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.DailyNutrientsCollection
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import org.joda.time.DateTime

interface DailyNutrientsRepository {
    fun getDailyNutrients(date: DateTime): MutableDailyNutrients

    fun getNutrientsBetween(from: DateTime, to: DateTime): DailyNutrientsCollection

    fun getConsumptionsBetween(from: DateTime, to: DateTime): ArrayList<Consumption>
}
