package app.ratio

import com.cyvavel.caloriecounter.core.macronutrition.facts.CarbNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.FatNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.ProteinNutrient

/** What was eaten against the daily goal: energy and the three macros. */
data class MacroRatioSet(
    val calories: CalorieRatio,
    val carbs: MacroRatio<CarbNutrient>,
    val proteins: MacroRatio<ProteinNutrient>,
    val fats: MacroRatio<FatNutrient>
)
