/*
 * Totals calories, carbs, protein, fat and weight across a list of days once, at construction, and
 * looks up a single day by date. Because the sums are fixed in init, later add or remove calls on
 * a contained MutableDailyNutrients leave these totals unchanged, so a new collection must be
 * built to refresh them.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils
import org.joda.time.DateTime
import java.util.Collections

data class DailyNutrientsCollection
constructor(val dailyNutrients: List<MutableDailyNutrients>
) : NutritionFacts {
    override val calories : Double
    override val carbs : Double
    private val proteins : Double
    private val fats : Double
    override val weight : Weight

    init{
        var calories = 0.0
        var carbs = 0.0
        var proteins = 0.0
        var fat = 0.0
        var weight = 0.0
        // An empty list leaves every total at 0, which is the state of the shared instance empty()
        // returns.
        dailyNutrients.forEach {
            val facts = it.facts
            calories += facts.calories
            carbs += facts.carbs
            proteins += facts.protein
            fat += facts.fat
            // Weight is summed as grams from each day's defaultWeight and wrapped in a single
            // Weight at the end.
            weight += facts.defaultWeight.grams
        }
        this.calories = calories
        this.carbs = carbs
        this.proteins = proteins
        this.fats = fat
        this.weight = Weight(weight)
    }

    override val protein get() = proteins
    override val fat get() = fats

    // Returns the first day that isSameDay matches against currentDay, or null when none does.
    fun getNutrientsForDay(currentDay: DateTime): MutableDailyNutrients? =
            dailyNutrients.find { TimeAndRoundingUtils.isSameDay(it.date, currentDay) }

    object EmptyHolder {
        val EMPTY = DailyNutrientsCollection(Collections.emptyList())
    }

    companion object {
        @JvmStatic
        private val emptyLazy : Lazy<DailyNutrientsCollection> = lazy { EmptyHolder.EMPTY }
        fun empty() : DailyNutrientsCollection {
            return EmptyHolder.EMPTY
        }
    }

}
