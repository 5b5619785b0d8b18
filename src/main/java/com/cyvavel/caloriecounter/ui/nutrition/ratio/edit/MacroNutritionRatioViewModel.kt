package com.cyvavel.caloriecounter.ui.nutrition.ratio.edit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.PremiumStatus
import com.cyvavel.caloriecounter.core.macronutrition.facts.CarbNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.FatNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.ProteinNutrient
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import nutritiongoal.NutrientGoalComputer
import nutritiongoal.NutritionGoal
import nutritiongoal.NutritionRepository
import nutritiongoal.RatioSaver
import nutrientratio.CalorieRatio
import nutrientratio.MacroRatio
import nutrientratio.NutrientRatio
import nutrientratio.Preferences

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
    /**
     * The two repository arguments are exposed through the narrower NutrientGoalComputer and
     * RatioSaver types.
     */
    val nutritionRepository: NutrientGoalComputer = nutritionRepository
    val ratioSaver: RatioSaver = ratioSaver
    val nutrientsLive = MutableLiveData<MacroRatio>()
    val goalLive = MutableLiveData<NutritionGoal>()
    /**
     * Carries the invalid percentage sum, not calories. The fragment shows a toast for it.
     */
    val caloriesLive = MutableLiveData<Int>()
    val needsLoginLive = MutableLiveData<Boolean>()

    /**
     * Rebuilds the whole MacroRatio from the four values on each call. Assigning value requires
     * the main thread.
     */
    fun updateRatios(calories: Int, carbohydrates: Int, proteins: Int, fats: Int) {
        val caloriesValue = calories.toDouble()
        val calorieNutrientRatio = CalorieRatio(caloriesValue, caloriesValue)
        val carbNutrient =
            NutrientRatio(CarbNutrient(caloriesValue, Metric.CALORIE), caloriesValue, carbohydrates)
        val proteinNutrient =
            NutrientRatio(ProteinNutrient(caloriesValue, Metric.CALORIE), caloriesValue, proteins)
        val fatNutrient = NutrientRatio(FatNutrient(caloriesValue, Metric.CALORIE), caloriesValue, fats)
        val macroRatio =
            MacroRatio(calorieNutrientRatio, carbNutrient, proteinNutrient, fatNutrient)
        nutrientsLive.value = macroRatio
    }
}
