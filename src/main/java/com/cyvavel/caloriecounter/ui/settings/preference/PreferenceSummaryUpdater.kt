/*
 * Fills in the summary text of settings rows from the user's profile and the goals the calculator
 * derives from it. The preference keys are read from string resources once, at construction. Each
 * summarize call compares the given key against them and recomputes goals from the current profile
 * data, so a summary reflects the profile at the moment it is asked for. A key that matches none
 * of them leaves the summary untouched.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import android.content.res.Resources

import androidx.preference.Preference

import account.UserProfile
import account.PremiumStatus
import calculation.Calculator

import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

import kotlin.math.roundToInt

class PreferenceSummaryUpdater(
    private val userManager: PremiumStatus,
    nutritionGoalCalculator: Calculator,
    private val resources: Resources
) :
    PreferenceSummarizer {
    private val nutritionCalculator: Calculator = nutritionGoalCalculator
    private val caloriesKey: String
    private val fatKey: String
    private val statusKey: String
    private val proteinKey: String
    private val carbsKey: String
    private val genderKey: String

    init {
        caloriesKey = resources.getString(R.string.pref_key_calories)
        fatKey = resources.getString(R.string.pref_key_fat)
        statusKey = resources.getString(R.string.pref_key_status)
        proteinKey = resources.getString(R.string.pref_key_protein)
        carbsKey = resources.getString(R.string.pref_key_carbs)
        genderKey = resources.getString(R.string.pref_key_gender)
    }

    /**
     * Calories, status and protein return right after setting the summary, while carbs, fat and
     * gender fall through to the later checks; as long as the resource keys differ, at most one
     * branch matches.
     */
    override fun summarize(key: String, p: Preference) {
        if (caloriesKey == key) {
            val calories = nutritionCalculator.calculate(userManager.profileData).calories
            val summary = String.format(
                resources.getString(R.string.pref_goal_calories_summary),
                calories
            )
            p.summary = summary
            return
        }

        if (statusKey == key) {
            val summary = resources.getString(R.string.setting_premium_overview)
            p.summary = summary
            return
        }

        // Protein is shown with one decimal, so 82.46 becomes "82.5" followed by the unit text.
        if (proteinKey == key) {
            val summary = resources.getString(R.string.goal_nutrition_units)
            val proteinInGrams =
                nutritionCalculator.calculate(userManager.profileData).protein
            p.summary =
                String.format("%.1f %s", proteinInGrams, summary)
            return
        }

        // The %d pattern needs carbs to be a whole-number type; a floating-point value would make
        // String.format throw.
        if (carbsKey == key) {
            val summary = resources.getString(R.string.goal_carbs_units)
            val carbsInGrams = nutritionCalculator.calculate(userManager.profileData).carbs
            p.summary = String.format(
                "%d %s",
                carbsInGrams,
                summary
            )
        }

        if (fatKey == key) {
            val summary = String.format(
                resources.getString(R.string.pref_goal_fat_summary),
                nutritionCalculator.calculate(userManager.profileData).fat
            )
            p.summary = summary
        }

        // The gender summary string is itself the format pattern and takes the ideal weight as a
        // Double. An unknown gender throws in genderDescription before the weight is computed.
        if (genderKey == key) {
            val user = userManager.profileData
            val gender = genderDescription(user)
            val ideal = idealWeight(user)
            val summary = String.format(
                gender,
                ideal.toDouble()
            )
            p.summary = summary
        }
    }

    private fun genderDescription(profile: UserProfile): String {
        val gender = profile.gender
        if ("m" == gender) {
            return resources.getString(R.string.pref_gender_male_summary)
        }
        if ("f" != gender) {
            throw ProgrammerMistakeException("unknown gender: $gender")
        }
        return resources.getString(R.string.pref_gender_female_summary)
    }

    // Ideal body weight from the height in inches above five feet (never below zero)
    private fun idealWeight(profile: UserProfile): Int {
        // Height is divided by 2.54 to get inches. Traced through the code, "m" gives 50 plus 2.3
        // per inch and "f" gives 49 plus 1.7 per inch. A height of 175 is about 8.9 inches over,
        // giving 70 for "m" and 64 for "f"; 150 clamps to 0 and gives 50 or 49.
        val gender = profile.gender
        val inchesOverFiveFeet = profile.height / 2.54 - 60
        val inches = if (inchesOverFiveFeet < 0.0) 0.0 else inchesOverFiveFeet
        return if ("m" == gender) {
            when (gender) {
                "m" -> (inches * 2.3 + 50.0).roundToInt()
                "f" -> (inches * 2.3 + 45.5).roundToInt()
                else -> throw ProgrammerMistakeException("Unknown gender $gender")
            }
        } else {
            when (gender) {
                "m" -> (inches * 1.9 + 52.0).roundToInt()
                "f" -> (inches * 1.7 + 49.0).roundToInt()
                else -> throw ProgrammerMistakeException("Unknown gender $gender")
            }
        }
    }
}
