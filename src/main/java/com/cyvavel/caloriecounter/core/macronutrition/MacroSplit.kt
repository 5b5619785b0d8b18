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
     * The three values are each nutrient's percentage of the calories. If the nutrients' calories
     * exceed maxCals, they are percentages of the actual total and the error is 0. Otherwise they
     * are percentages of maxCals and percentError is the truncated shortfall; e.g. maxCals 2000 and
     * total 1800 give 10.
     */
    init {
        val metric = Metric.CALORIE
        val totalCals = carbohydrates.convertTo(metric) + proteins.convertTo(metric) + fats.convertTo(metric)
        if(totalCals > maxCals) {
            carbGrams = carbohydrates.percentOf(totalCals)
            proteinGrams = proteins.percentOf(totalCals)
            fatGrams = fats.percentOf(totalCals)
            percentError = 0
        } else {
            carbGrams = carbohydrates.percentOf(maxCals)
            proteinGrams = proteins.percentOf(maxCals)
            fatGrams = fats.percentOf(maxCals)
            percentError = (abs(maxCals - totalCals )/ maxCals * 100).toInt()
        }
    }
}
