/*
 * A Consumable tied to an id, optional label, archived flag, date, type and the Food eaten; the
 * base name, count and facts come from that food. Copies change facts through the food's own
 * withFacts. toNewConsumption builds a NewConsumption from the food reweighted. Equality and
 * hashing cover id, date, type, archived and label, not food or facts, so consumptions differing
 * only in facts are equal. Parceling appends these fields after the base ones.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.ui.common.readBoolean as readBooleanValue
import com.cyvavel.caloriecounter.ui.common.readNullableParcelable
import com.cyvavel.caloriecounter.ui.common.writeNullableParcelable
import java.util.Date
import java.util.UUID

/**
 * A consumption of a food. It has an ID, an optional label, a date and a consumption type.
 */
class Consumption :
    Consumable,
    Parcelable {
    val internalId: UUID
    val label: String?
    val archived: Boolean
    val date: Date
    val consumptionType: ConsumptionType
    val consumedFood: Food

    constructor(
        internalId: UUID,
        label: String?,
        archived: Boolean,
        date: Date,
        consumptionType: ConsumptionType,
        consumedFood: Food,
    ) : super(consumedFood.foodName, consumedFood.count, consumedFood.facts) {
        this.internalId = internalId
        this.label = label
        this.archived = archived
        this.date = date
        this.consumptionType = consumptionType
        this.consumedFood = consumedFood
    }

    /**
     * Keeps every identity field and swaps only the food's facts; the !! throws if the food copy
     * comes back null.
     */
    override fun copyWithFacts(newFoodFacts: FoodFacts) =
        Consumption(internalId, label, archived, date, consumptionType, consumedFood.withFacts<Food>(newFoodFacts)!!)


    /**
     * Uses the given type and date, not this consumption's own.
     */
    override fun toNewConsumption(consumptionType: ConsumptionType, weight: Weight, date: Date) =
        NewConsumption(
            consumptionType = consumptionType,
            food = consumedFood.withWeight<Food>(weight)!!,
            date = date,
        )


    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Consumption) return false

        val that = other as? Consumption ?: return false
        return when {
            this.internalId != that.internalId -> false
            this.date != that.date -> false
            this.consumptionType != that.consumptionType -> false
            this.archived != that.archived -> false
            this.label != that.label -> false
            else -> true
        }
    }

    /**
     * Hashes the same five fields equals compares, so equal consumptions share a hash.
     */
    override fun hashCode(): Int {
        var result = internalId.hashCode()
        result = (31 * result) + (date.hashCode())
        result = (31 * result) + (consumptionType.hashCode())
        result = (31 * result) + (archived.hashCode())
        result = (31 * result) + (label?.hashCode() ?: 0)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields go first, matching the super(parcel) call that reads them before this
        // class's fields.
        super.writeToParcel(dest, flags)
        // Stored as text and parsed back with UUID.fromString.
        dest.writeString(internalId.toString())
        dest.writeString(label)
        dest.writeInt(if (archived) 1 else 0)
        dest.writeLong(date.time)
        dest.writeInt(consumptionType.code)
        dest.writeNullableParcelable(consumedFood, flags)
    }

    constructor(parcel: Parcel) : super(parcel) {
        this.internalId = UUID.fromString(parcel.readString())
        this.label = parcel.readString()
        this.archived = parcel.readBooleanValue()
        this.date = Date(parcel.readLong())
        this.consumptionType = ConsumptionType.fromCode(parcel.readInt())
        this.consumedFood = parcel.readNullableParcelable(Food.CREATOR)!!
    }

    /**
     * Naming the companion CREATOR exposes the static field Android looks up to rebuild parcels.
     */
    companion object CREATOR : Parcelable.Creator<Consumption> {
        override fun createFromParcel(source: Parcel) = Consumption(source)

        override fun newArray(size: Int) = arrayOfNulls<Consumption>(size)

    }

}
