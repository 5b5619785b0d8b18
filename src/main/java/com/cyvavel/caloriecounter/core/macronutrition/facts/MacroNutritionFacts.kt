package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import com.cyvavel.caloriecounter.ui.common.readNullableDouble
import com.cyvavel.caloriecounter.ui.common.writeNullableDouble

/**
 * Energy and macro grams of a food. The amounts describe [defaultWeight]: the portion weight when
 * one is set, else [grams].
 */
data class MacroNutritionFacts(
    val calories: Double,
    val carbs: Double,
    val protein: Double,
    val fat: Double,
    val grams: Double,
    val portionWeight: Double? = null
) : Parcelable {

    /** The portion weight, null when none is set. */
    val weight: Weight? get() = portionWeight?.let { toWeight(it) }

    val defaultWeight: Weight get() = toWeight(portionWeight ?: grams)

    /** No portion can weigh less than its macro nutrients together. */
    val minimumWeight: Weight get() = toWeight(carbs + protein + fat)

    val carbNutrient get() = CarbNutrient(carbs, Metric.GRAM)
    val proteinNutrient get() = ProteinNutrient(protein, Metric.GRAM)
    val fatNutrient get() = FatNutrient(fat, Metric.GRAM)

    /** Adds two foods; the sum describes their combined default weights. */
    operator fun plus(other: MacroNutritionFacts) = MacroNutritionFacts(
        calories + other.calories,
        carbs + other.carbs,
        protein + other.protein,
        fat + other.fat,
        defaultWeight.grams + other.defaultWeight.grams
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(calories)
        dest.writeDouble(carbs)
        dest.writeDouble(protein)
        dest.writeDouble(fat)
        dest.writeDouble(grams)
        dest.writeNullableDouble(portionWeight)
    }

    class MacroNutritionFactsBuilder {
        var calories: Double? = null
        var carbs: Double? = null
        var fat: Double? = null
        var protein: Double? = null
    }

    /** Passed between screens as its ordinal. */
    enum class NutritionType { CARBOHYDRATES, PROTEINS, FATS }

    companion object {
        @JvmField
        val EMPTY = MacroNutritionFacts(0.0, 0.0, 0.0, 0.0, 0.0)

        /** Facts of [grams] with no portion weight. */
        @JvmStatic
        fun createSimple(calories: Double, fat: Double, carbs: Double, protein: Double, grams: Double) =
            MacroNutritionFacts(calories, carbs, protein, fat, grams)

        @JvmField
        val CREATOR = object : Parcelable.Creator<MacroNutritionFacts> {
            override fun createFromParcel(source: Parcel) = MacroNutritionFacts(
                source.readDouble(), source.readDouble(), source.readDouble(),
                source.readDouble(), source.readDouble(), source.readNullableDouble()
            )

            override fun newArray(size: Int): Array<MacroNutritionFacts?> = arrayOfNulls(size)
        }

        private fun toWeight(grams: Double) = if (grams == 100.0) Weight.HUNDRED else Weight(grams)
    }
}
