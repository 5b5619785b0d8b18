/*
 * Holds a glycemic index range with nullable bounds. Its builder returns null rather than a range
 * with neither bound.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

class GlycemicRange(giLow: Int?, giHigh: Int?) :
    NutrientRange(giLow, giHigh) {

    class GlycemicRangeBuilder {

        var low: Int? = null

        var high: Int? = null

        fun build(): GlycemicRange? {
            return if (low == null && high == null) null else GlycemicRange(
                low,
                high
            )
        }
    }
}
