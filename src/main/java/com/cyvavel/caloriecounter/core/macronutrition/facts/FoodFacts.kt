/*
 * Declares the shared contract for parcelable food nutrition data. It covers a kind code, portion
 * energy, detailed and macro breakdowns, the foods involved, and methods that return FoodFacts
 * variants with energy, foods or detail changed.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.NutritionFacts

abstract class FoodFacts(val kind: Int) : NutritionFacts, Parcelable {
    /** The portion (cooked) weight the amounts describe; null when none is known. */
    abstract val energy: Weight?
    abstract val detailedFacts: DetailedMacroNutritionFacts
    abstract val isDetailed: Boolean
    abstract val foods: List<Food>
    abstract val macroFacts: MacroNutritionFacts
    abstract fun withEnergy(energy: Weight, overrideEnergy: Boolean): FoodFacts?
    abstract fun withoutFoods(): FoodFacts
    abstract fun minimal(): FoodFacts
    abstract fun complete(): FoodFacts
    abstract fun withEnergyOverride(energy: Weight): FoodFacts

    /**
     * This is final, so every subclass reports no special parcel contents such as file
     * descriptors.
     */
    final override fun describeContents() = 0
}
