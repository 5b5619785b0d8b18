package calculation

import account.UserProfile
import android.content.SharedPreferences
import app.nutrition.CalorieEstimate
import app.util.AppUtils
import nutritiongoal.NutritionGoal
import org.joda.time.DateTime
import org.joda.time.Years

/**
 * The daily calorie goal of a profile and the macro grams that fill it at the stored macro
 * percentages. A calorie goal the user saved ([saveCustomCalories]) replaces the computed one.
 */
class Calculator(private val clock: AppUtils, private val preferences: SharedPreferences) {

    fun calculate(profile: UserProfile): CalorieEstimate {
        val estimate = computeDailyTarget(profile)
        val target = customCalories().current()?.toFloat() ?: estimate.dailyTarget
        return CalorieEstimate(
            estimate.bmr, estimate.dailyBurn, target,
            preferences.getInt("pref_macro_nutrition_ratio_carbohydrates", 50),
            preferences.getInt("pref_macro_nutrition_ratio_proteins", 20),
            preferences.getInt("pref_macro_nutrition_ratio_fats", 30)
        )
    }

    /** The computed goal, the share of it a custom goal may move, and the goal in force. */
    fun computeGoal(profile: UserProfile): NutritionGoal =
        NutritionGoal(computeDailyTarget(profile).calories, GOAL_RANGE, calculate(profile).calories)

    fun customCalories(): CustomCalories = CustomCalories(preferences)

    /** Null, or the goal the profile gives anyway, clears the custom goal. */
    fun saveCustomCalories(profile: UserProfile, calories: Int?) {
        if (calories == null || calories == computeDailyTarget(profile).calories) {
            preferences.edit().remove(CUSTOM_CALORIES_KEY).apply()
        } else {
            preferences.edit().putInt(CUSTOM_CALORIES_KEY, calories).apply()
        }
    }

    /** The custom calorie goal stored in the preferences. */
    class CustomCalories(private val preferences: SharedPreferences) {
        fun current(): Int? =
            if (preferences.contains(CUSTOM_CALORIES_KEY)) preferences.getInt(CUSTOM_CALORIES_KEY, 0) else null
    }

    /**
     * Age is whole years from birthDate to the clock's currentDateTime(), so it rises only on each
     * birthday. The base value is rounded before any multiplier. For example, a non-"f" gender
     * with height 180, weight 80 and age 30 gives 1125 + 800 - 150 + 5 = 1780. At activity level 2
     * that becomes 1780 × 1.55 = 2759, and goal 1 gives 2259.
     */
    fun computeDailyTarget(profile: UserProfile): CalorieEstimate {
        val age = Years.yearsBetween(DateTime(profile.birthDate), clock.currentDateTime()).years
        val isFemale = ("f" == profile.gender)
        val height = profile.height
        val weight = profile.currentWeight

        val bmr = (if (isFemale) {
            Math.round(height * 6.25 + weight * 10.0f - age * 5 - 161.0)
        } else {
            Math.round(height * 6.25 + weight * 10.0f - age * 5 + 5.0)
        }).toFloat().toDouble()

        // Activity levels other than 1 to 4, including 0, use MULTIPLIER_NONE.
        val dailyBurn = when (profile.activityLevel) {
            1     -> Math.round(MULTIPLIER_LOW  * bmr).toFloat()
            2     -> Math.round(MULTIPLIER_MED  * bmr).toFloat()
            3     -> Math.round(MULTIPLIER_HIGH * bmr).toFloat()
            4     -> Math.round(MULTIPLIER_ULTRA * bmr).toFloat()
            else  -> Math.round(MULTIPLIER_NONE * bmr).toFloat()
        }

        // Goals 0 to 3 subtract 250 to 1000 and goals 5 and 6 add 250 or 500. Goal 4 and any
        // unlisted goal return the daily burn unchanged. The result has no lower bound.
        val dailyTarget = when (profile.tempo) {
            0    -> Math.round(dailyBurn - 250.0).toFloat()
            1    -> Math.round(dailyBurn - 500.0).toFloat()
            2    -> Math.round(dailyBurn - 750.0).toFloat()
            3    -> Math.round(dailyBurn - 1000.0).toFloat()
            5    -> Math.round(dailyBurn + 250.0).toFloat()
            6    -> Math.round(dailyBurn + 500.0).toFloat()
            else -> dailyBurn
        }

        return CalorieEstimate(bmr, dailyBurn, dailyTarget)
    }

    companion object {
        private const val CUSTOM_CALORIES_KEY = "pref_custom_calories"
        private const val GOAL_RANGE = 0.2
        private const val MULTIPLIER_NONE = 1.2f
        private const val MULTIPLIER_LOW = 1.375f
        private const val MULTIPLIER_MED = 1.55f
        private const val MULTIPLIER_HIGH = 1.725f
        private const val MULTIPLIER_ULTRA = 1.9f
    }
}
