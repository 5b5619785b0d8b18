/*
 * Turns a food's nutrition facts into ratios against the user's daily calorie figure. buildRatios
 * reads the profile from the premium status object and passes it to the calculator to get that
 * daily figure. It pairs the figure with the food's calories and with carbs, protein and fat in
 * grams. Each macro also carries a stored share. The three collaborators are kept as Any and cast
 * on every call.
 */
package app.macros

import account.PremiumStatus
import app.prefs.PreferencesStore
import app.ratio.CalorieRatio
import app.ratio.MacroRatio
import app.ratio.MacroRatioSet
import app.settings.PreferenceStore
import calculation.Calculator
import com.cyvavel.caloriecounter.core.macronutrition.NutritionFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.CarbNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.FatNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.ProteinNutrient
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric

class MacroRatioFactory {

    /**
     * Fields are typed Any (R8 shared the class with a library provider); buildRatios casts them.
     */
    val storage: Any
    val calculator: Any
    val preferences: Any

    constructor(storage: PremiumStatus, calculator: Calculator, preferences: PreferenceStore) {
        this.storage = storage
        this.calculator = calculator
        this.preferences = preferences
    }

    /**
     * The profile, the calculation and the preferences are read fresh on each call, so later
     * changes to them show up in the next result.
     */
    fun buildRatios(nutrients: NutritionFacts): MacroRatioSet {
        val profile = (storage as PremiumStatus).profileData
        val weightEntry = (calculator as Calculator).calculate(profile)
        val calories = nutrients.calories
        val dailyWeight = weightEntry.calories

        val calorieRatio = CalorieRatio(
            calories,
            dailyWeight
        )

        val ratioPreferences = preferences as PreferencesStore

        // If a preference key is missing, the shares fall back to 50 for carbs, 20 for protein and
        // 30 for fat, which together add up to 100.
        val carbRatio = MacroRatio(
            CarbNutrient(nutrients.carbs, Metric.GRAM),
            dailyWeight,
            ratioPreferences.preferences.getInt("pref_macro_nutrition_ratio_carbohydrates", 50)
        )

        val proteinRatio = MacroRatio(
            ProteinNutrient(nutrients.protein, Metric.GRAM),
            dailyWeight,
            ratioPreferences.preferences.getInt("pref_macro_nutrition_ratio_proteins", 20)
        )

        val fatRatio = MacroRatio(
            FatNutrient(nutrients.fat, Metric.GRAM),
            dailyWeight,
            ratioPreferences.preferences.getInt("pref_macro_nutrition_ratio_fats", 30)
        )

        return MacroRatioSet(
            calorieRatio,
            carbRatio,
            proteinRatio,
            fatRatio
        )
    }
}
