/*
 * Defines the carb, protein and fat nutrients with their energy per gram, each with a parcel
 * creator that rebuilds it from a single double.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric

class CarbNutrient(amount: Double, metric: Metric) : Nutrient(amount, metric) {
    /**
     * At 4 per gram, 25 g of carbs count as 100.
     */
    override val caloriesPerGram = 4

    companion object {
        @JvmField
        val CREATOR = creator { CarbNutrient(it, Metric.GRAM) }
    }
}

class ProteinNutrient(amount: Double, metric: Metric) : Nutrient(amount, metric) {
    override val caloriesPerGram = 4

    companion object {
        @JvmField
        val CREATOR = creator { ProteinNutrient(it, Metric.GRAM) }
    }
}

class FatNutrient(amount: Double, metric: Metric) : Nutrient(amount, metric) {
    /**
     * Fat counts 9 per gram, more than twice carbs or protein.
     */
    override val caloriesPerGram = 9

    companion object {
        @JvmField
        val CREATOR = creator { FatNutrient(it, Metric.GRAM) }
    }
}

/** Nutrients are parcelled as their grams alone (see [Nutrient.writeToParcel]). */
private inline fun <reified T : Nutrient> creator(crossinline fromGrams: (Double) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = fromGrams(source.readDouble())
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
