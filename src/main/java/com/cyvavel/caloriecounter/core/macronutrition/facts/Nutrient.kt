/*
 * Base for one macronutrient amount stored in grams or calories. Subclasses supply the calories
 * per gram that convertTo uses, and convertTo in turn drives percentOf and writeToParcel.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import app.util.AppUtils

abstract class Nutrient(
    val amount: Double,
    val metric: Metric
) : Parcelable {
    abstract val caloriesPerGram: Int

    /**
     * Gives the share of a calorie target as a whole percent: 10 g at 4 per gram against 2000
     * gives 40 / 2000 * 100 = 2. A zero target returns 0 instead of dividing.
     */
    fun percentOf(caloryTarget: Double): Int {
        if (caloryTarget == 0.0)
            return 0

        return AppUtils.roundToInt((convertTo(Metric.CALORIE) / caloryTarget) * 100)
    }

    fun convertTo(metric: Metric): Double {
        return when {
            this.metric == metric -> amount
            this.metric == Metric.CALORIE && metric == Metric.GRAM -> amount / caloriesPerGram
            this.metric == Metric.GRAM && metric == Metric.CALORIE -> amount * caloriesPerGram
            else -> throw ProgrammerMistakeException("Unknown Macronutrition Metric requested: " + metric.name)
        }
    }

    final override fun describeContents() = 0

    /**
     * Compares the stored amount and metric, not converted values, so 4 g and 16 kcal of the same
     * nutrient are unequal.
     */
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Nutrient

        if (amount != other.amount) return false
        if (metric != other.metric) return false

        return true
    }

    final override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + metric.hashCode()
        return result
    }

    final override fun toString(): String {
        return String.format("%.2f", amount) + when(metric) {
            Metric.GRAM -> "g"
            else -> "kcal"
        }
    }

    /**
     * Only the gram figure is written, with no metric, so 8 kcal at 4 per gram goes out as 2.0.
     */
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(convertTo(Metric.GRAM))
    }
}
