package com.cyvavel.caloriecounter.core.macronutrition

import com.cyvavel.caloriecounter.core.macronutrition.facts.CarbNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.FatNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.ProteinNutrient
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import kotlin.math.abs

class MacroSplit(maxCals: Double, carbohydrates : CarbNutrient, proteins : ProteinNutrient, fats: FatNutrient) {
    val carbGrams: Int
    val proteinGrams: Int
    val fatGrams: Int
    val percentError: Int

    /**
     * If the nutrients' calories exceed maxCals, grams follow the actual total and the error is 0.
     * Otherwise grams scale to maxCals and percentError is the truncated shortfall; e.g. maxCals
     * 2000 and total 1800 give 10.
     */
    init {
        val metric = Metric.CALORIE
        val totalCals = carbohydrates.getAmount(metric) + proteins.getAmount(metric) + fats.getAmount(metric)
        if(totalCals > maxCals) {
            carbGrams = carbohydrates.toGrams(totalCals)
            proteinGrams = proteins.toGrams(totalCals)
            fatGrams = fats.toGrams(totalCals)
            percentError = 0
        } else {
            carbGrams = carbohydrates.toGrams(maxCals)
            proteinGrams = proteins.toGrams(maxCals)
            fatGrams = fats.toGrams(maxCals)
            percentError = (abs(maxCals - totalCals )/ maxCals * 100).toInt()
        }
    }
}
