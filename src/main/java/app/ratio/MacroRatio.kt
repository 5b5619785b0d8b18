package app.ratio

import com.cyvavel.caloriecounter.core.macronutrition.facts.Nutrient
import kotlin.math.roundToInt

/**
 * One macro eaten ([gauge]) against its goal: [percentage] of the day's [totalCalories].
 */
class MacroRatio<T : Nutrient>(val gauge: T, val totalCalories: Int, val percentage: Int) {
    /** The goal in grams, e.g. 30 % of 2000 kcal of fat (9 kcal/g) is 67 g. */
    fun goalAmount(): Int = (totalCalories * percentage / 100.0 / gauge.caloriesPerGram).roundToInt()
}
