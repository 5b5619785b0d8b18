package app.nutrition

import kotlin.math.roundToInt

/**
 * A profile's daily energy: basal rate ([bmr]), burn with activity ([dailyBurn]) and the calorie
 * target with the grams of each macro that fill it at the given percentages.
 */
class CalorieEstimate(
    val bmr: Double,
    val dailyBurn: Float,
    val dailyTarget: Float,
    carbsPercent: Int = 50,
    proteinPercent: Int = 20,
    fatPercent: Int = 30
) {
    val calories: Int = dailyTarget.roundToInt()
    /** Grams; carbs and protein give 4 kcal/g, fat 9 kcal/g. */
    val carbs: Int = (calories * carbsPercent / 100.0 / 4).roundToInt()
    val protein: Double = calories * proteinPercent / 100.0 / 4
    val fat: Double = calories * fatPercent / 100.0 / 9
}
