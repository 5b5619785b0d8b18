package app.macros

import android.content.Context
import app.calculation.Calculator
import app.calculation.NutritionCalculator
import app.signin.CallbackHandler
import app.providers.Provider2
import app.ratio.CalorieRatio
import app.ratio.MacroRatio
import app.ratio.MacroRatioSet
import app.ratio.RatioPreferences
import app.ratio.RatioPreferencesImpl
import app.storage.PremiumStatus
import com.cyvavel.caloriecounter.core.macronutrition.NutritionFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.CarbNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.FatNutrient
import com.cyvavel.caloriecounter.core.macronutrition.facts.ProteinNutrient
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric

class MacroRatioFactory : Provider2<Any> {

    /**
     * Fields are typed Any because each constructor stores different kinds of objects in them.
     */
    val storage: Any
    val calculator: Any
    val preferences: Any

    /**
     * With this constructor get() fails with ClassCastException; only buildRatios() works.
     */
    constructor(storage: PremiumStatus, calculator: Calculator, preferences: RatioPreferences) {
        this.storage = storage
        this.calculator = calculator
        this.preferences = preferences
    }

    // Holds providers for the values passed to RatioSource in get().
    constructor(contextProvider: CallbackHandler) {
        storage = contextProvider
        calculator = StringValueFactory.InstanceHolder.INSTANCE
        preferences = IntValueFactory.InstanceHolder.INSTANCE
    }

    fun buildRatios(nutrients: NutritionFacts): MacroRatioSet {
        val profile = (storage as PremiumStatus).profile
        val weightEntry = (calculator as NutritionCalculator).calculate(profile)
        val calories = nutrients.calories
        val dailyWeight = weightEntry.weight

        val calorieRatio = CalorieRatio(
            calories,
            dailyWeight
        )

        val ratioPreferences = preferences as RatioPreferencesImpl

        // The 50, 20 and 30 percent defaults for carbs, proteins and fats sum to 100.
        val carbRatio = MacroRatio(
            CarbNutrient(nutrients.carbs, Metric.GRAM),
            dailyWeight,
            ratioPreferences.sharedPreferences.getInt("pref_macro_nutrition_ratio_carbohydrates", 50)
        )

        val proteinRatio = MacroRatio(
            ProteinNutrient(nutrients.protein, Metric.GRAM),
            dailyWeight,
            ratioPreferences.sharedPreferences.getInt("pref_macro_nutrition_ratio_proteins", 20)
        )

        val fatRatio = MacroRatio(
            FatNutrient(nutrients.fat, Metric.GRAM),
            dailyWeight,
            ratioPreferences.sharedPreferences.getInt("pref_macro_nutrition_ratio_fats", 30)
        )

        return MacroRatioSet(
            calorieRatio,
            carbRatio,
            proteinRatio,
            fatRatio
        )
    }

    override fun get(): Any {
        // Each field must supply the matching type, Context, String or Int, or the cast throws.
        val context = (storage as Provider2<*>).get() as Context
        val text = (calculator as Provider2<*>).get() as String
        val number = (preferences as Provider2<*>).get() as Int
        return RatioSource(
            context,
            text,
            number
        )
    }
}
