/*
 * Abstract Parcelable base for eaten items, holding a name, a count and facts. Each with* method
 * derives new facts (minimal, scaled, without foods or weight-overridden) and funnels them through
 * withFacts. withFacts refuses to switch between detailed and non-detailed facts, then delegates
 * to the subclass's copyWithFacts. Parceling writes count, name, a detailed flag and then the
 * facts, and the parcel constructor reads them back in that order.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.ui.common.readBoolean as readBooleanValue
import com.cyvavel.caloriecounter.ui.common.readNullableParcelable
import com.cyvavel.caloriecounter.ui.common.writeNullableParcelable
import java.util.Date
import app.internal.h

/**
 * Something that can be consumed: has a food name, a count and [FoodFacts].
 */
abstract class Consumable(
    val foodName: FoodName,
    val count: Int,
    nutrition: FoodFacts,
) : Parcelable {
    val facts: FoodFacts = nutrition
    abstract fun toNewConsumption(consumptionType: ConsumptionType, weight: Weight, date: Date): NewConsumption
    abstract fun copyWithFacts(newFoodFacts: FoodFacts): Consumable
    val weightGrams get() = facts.weight.grams

    @Suppress("UNCHECKED_CAST")
    fun <T : Consumable> withDefaultFacts() = withFacts<T>(facts.minimal()) as? T

    /**
     * Yields null when the facts cannot be scaled to the new weight.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Consumable> withScaledFacts(newWeight: Weight, includeExtra: Boolean) =
        facts.withEnergy(newWeight, includeExtra)?.let {
            withFacts<T>(it)
        }


    fun <T : Consumable> withFacts(newFoodFacts: FoodFacts): T? {
        // Throws whenever exactly one of the old and new facts is detailed; a copy keeps the kind
        // of facts it had.
        if ((facts.isDetailed && !newFoodFacts.isDetailed) || (!facts.isDetailed && newFoodFacts.isDetailed)) {
            throw ProgrammerMistakeException("Cannot change a composite food to a non-composite one and vice versa. Food: ${h.describe(this)}")
        }

        @Suppress("UNCHECKED_CAST")
        return copyWithFacts(newFoodFacts) as? T

    }

    /**
     * Creates a copy of this consumable with its facts set to the given weight in grams.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Consumable> withWeightGrams(weightGrams: Double) = withWeight(if (100.0 == weightGrams) Weight.HUNDRED else Weight(weightGrams)) as? T

    @Suppress("UNCHECKED_CAST")
    fun <T : Consumable> withPortionFacts() = withFacts<T>(facts.withoutFoods()) as? T

    @Suppress("UNCHECKED_CAST")
    fun <T : Consumable> withWeight(weight: Weight) = withFacts<T>(facts.withEnergyOverride(weight)) as? T

    override fun toString(): String {
        // Uses the default locale, so 150.0 may print as "150.00" or "150,00".
        val gramsFormatted = String.format("%.2f", weightGrams)
        return "{${this.foodName} ${gramsFormatted}g, $facts}"
    }

    override fun describeContents() = 0

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeNullableParcelable(foodName, flags)
        // The flag is written before the facts because the reader needs it to choose which CREATOR
        // to use.
        dest.writeInt(if (facts.isDetailed) 1 else 0)
        dest.writeNullableParcelable(facts, flags)
    }

    /**
     * Named arguments are evaluated in the order written, so count, name, flag and facts are read
     * in the same order writeToParcel used.
     */
    @Suppress("LeakingThis")
    constructor(parcel: Parcel) : this(
        count = parcel.readInt(),
        foodName = parcel.readNullableParcelable(FoodName.CREATOR)!!,
        nutrition = parcel.readNullableParcelable(if (parcel.readBooleanValue()) CompositeFoodFacts.CREATOR else SimpleFoodFacts.CREATOR)!!,
    )
}
