package com.cyvavel.caloriecounter.ui.date.home

import ratios.NutritionRatio

/**
 * calorieChartNumberOfDays is 1 or 7, the period behind calorieChartNutritionRatio.
 */
data class HomeViewMacroNutritionData(
    val currentDayRatio: NutritionRatio, val calorieChartNutritionRatio: NutritionRatio,
    val calorieChartNumberOfDays: Int
)
