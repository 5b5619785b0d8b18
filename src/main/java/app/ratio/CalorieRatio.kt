package app.ratio

import kotlin.math.roundToInt

/** Calories eaten ([consumed]) against the daily calorie [goal]. */
class CalorieRatio(val consumed: Double, val goal: Int) {
    /** Calories left for the day; negative once the goal is passed. */
    val remaining: Int get() = goal - consumed.roundToInt()
}
