/*
 * A consumption not yet recorded: a Food together with the meal type and date it should be logged
 * under. The superclass name, count and facts are taken from that food at construction. Both copy
 * methods rebuild the food and wrap it in a fresh NewConsumption, leaving this instance unchanged.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.ui.common.readNullableParcelable
import com.cyvavel.caloriecounter.ui.common.writeNullableParcelable
import java.util.Date

class NewConsumption : Consumable, Parcelable {
    val consumptionDate : Date
    val consumptionType: ConsumptionType
    val food : Food

    constructor(consumptionType : ConsumptionType, food: Food, date: Date) : super(
            food.foodName,
            food.count,
            food.facts) {
        this.consumptionDate = date
        this.consumptionType = consumptionType
        this.food = food
    }

    /**
     * Keeps type and date, and only the wrapped food gets the new facts; the !! throws if
     * withFacts returns null.
     */
    override fun copyWithFacts(newFoodFacts: FoodFacts) =
            NewConsumption(consumptionType, food.withFacts<Food>(newFoodFacts)!!, consumptionDate)

    /**
     * Type and date come from the arguments rather than from this instance, and the food is
     * reweighted.
     */
    final override fun toNewConsumption(type: ConsumptionType, weight: Weight, date: Date) = NewConsumption(type, food.withWeight<Food>(weight)!!, date)

    /**
     * Write order: superclass fields, date in millis, type code, food. The Parcel constructor reads
     * back in this order.
     */
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(consumptionDate.time)
        dest.writeInt(consumptionType.code)
        dest.writeNullableParcelable(food, flags)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The date comes back from its millisecond value, so the restored Date equals the written
        // one.
        consumptionDate = Date(parcel.readLong())
        val type = parcel.readInt()
        // The type travels as its code and is mapped back through fromCode.
        consumptionType = ConsumptionType.fromCode(type)
        // The food was written with writeNullableParcelable, but a null here makes !! throw, so
        // the food must be present.
        this.food = parcel.readNullableParcelable(Food.CREATOR)!!
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewConsumption> {
            override fun createFromParcel(source: Parcel): NewConsumption {
                return NewConsumption(source)
            }

            override fun newArray(size: Int): Array<NewConsumption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
