/*
 * Holds the edit screen's state as LiveData and turns a calorie value and three percentages into a
 * MacroRatioSet. The fragment writes goalLive, caloriesLive and needsLoginLive itself and observes
 * all four, while updateRatios is the only writer of nutrientsLive. The constructor keeps the
 * session and preferences and exposes its two Calculator arguments under separate names, one for
 * goal computation and one for saving.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio.edit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.PremiumStatus
import com.cyvavel.caloriecounter.core.macronutrition.facts.CarbNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.FatNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.ProteinNutrient
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import app.ratio.CalorieRatio
import app.ratio.MacroRatio
import app.ratio.MacroRatioSet
import app.settings.PreferenceStore as Preferences
import calculation.Calculator as NutrientGoalComputer
import calculation.Calculator as NutritionRepository
import calculation.Calculator as RatioSaver
import nutritiongoal.NutritionGoal

/**
 * Handles data to edit [Metric.CALORIE], [CarbNutrient], [ProteinNutrient] and [FatNutrient]
 * ratio.
 */
class MacroNutritionRatioViewModel(
    val session: PremiumStatus,
    nutritionRepository: NutritionRepository,
    ratioSaver: NutritionRepository,
    val preferences: Preferences
) : ViewModel() {
    val nutritionRepository: NutrientGoalComputer = nutritionRepository
    val ratioSaver: RatioSaver = ratioSaver
    /**
     * Latest calories and percentage split; its calorie entry is what the fragment restores onto
     * the calorie bar after recreation.
     */
    val nutrientsLive = MutableLiveData<MacroRatioSet>()
    val goalLive = MutableLiveData<NutritionGoal>()
    val caloriesLive = MutableLiveData<Int>()
    val needsLoginLive = MutableLiveData<Boolean>()

    /**
     * Every macro is built from the same calorie total with its own percentage, so the set
     * recomputes all four entries at once. Assigning value requires the main thread, where the UI
     * listeners that call this method run.
     */
    fun updateRatios(calories: Int, carbohydrates: Int, proteins: Int, fats: Int) {
        val caloriesValue = calories.toDouble()
        val calorieNutrientRatio = CalorieRatio(caloriesValue, calories)
        val carbNutrient =
            MacroRatio(CarbNutrient(caloriesValue, Metric.CALORIE), calories, carbohydrates)
        val proteinNutrient =
            MacroRatio(ProteinNutrient(caloriesValue, Metric.CALORIE), calories, proteins)
        val fatNutrient = MacroRatio(FatNutrient(caloriesValue, Metric.CALORIE), calories, fats)
        val macroRatio =
            MacroRatioSet(calorieNutrientRatio, carbNutrient, proteinNutrient, fatNutrient)
        nutrientsLive.value = macroRatio
    }
}
