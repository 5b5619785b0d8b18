/*
 * Holds macro ratios for the current day and for the chart window, with its day count.
 */
package com.cyvavel.caloriecounter.ui.date.home

import app.ratio.MacroRatioSet

data class HomeViewMacroNutritionData(
    val currentDayRatio: MacroRatioSet, val calorieChartNutritionRatio: MacroRatioSet,
    val calorieChartNumberOfDays: Int
)
