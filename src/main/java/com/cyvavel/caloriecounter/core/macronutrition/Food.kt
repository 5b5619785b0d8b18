/*
 * A parcelable food entry that adds identity and sync flags to the name, count and facts held by
 * Consumable. Copies are built through copyWith, which copyWithFacts delegates to, and
 * toNewConsumption wraps a reweighted copy in a NewConsumption for a given type and date.
 * Parceling writes the superclass part first and then the fields below, and the Parcel constructor
 * must read them back in exactly that order.
 */
package com.cyvavel.caloriecounter.core.macronutrition

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.ui.common.readBoolean as readBooleanValue
import java.util.Date

open class Food : Consumable, Parcelable {
    val id : String
    val masterId : String
    val language : Language
    val remoteId : String?
    val isFavorite : Boolean
    val isUpdated : Boolean
    val isDeleted : Boolean

    /**
     * Java callers also get an overload without remoteId, which then stays null.
     */
    @JvmOverloads
    constructor(id : String,
         masterId : String,
         language: Language,
         remoteId : String? = null,
         count : Int,
         name : FoodName,
         isFavorite : Boolean,
         isUpdated: Boolean,
         isDeleted : Boolean,
         facts : FoodFacts
    ) : super(name, count, facts) {
        this.id = id
        this.masterId = masterId
        this.language = language
        this.remoteId = remoteId
        this.isFavorite = isFavorite
        this.isUpdated = isUpdated
        this.isDeleted = isDeleted
    }

    /**
     * Routed through the open copyWith, so a subclass that overrides copyWith also changes this
     * result.
     */
    override fun copyWithFacts(newFoodFacts: FoodFacts) = copyWith(newFoodFacts)

    /**
     * The !! throws if withWeight returns null for this weight.
     */
    final override fun toNewConsumption(type: ConsumptionType, weight: Weight, date: Date) = NewConsumption(type, withWeight<Food>(weight)!!, date)

    open fun copyWith(newFoodFacts: FoodFacts) = Food(id, masterId, language, remoteId, count, foodName, isFavorite, isUpdated, isDeleted, newFoodFacts)

    final override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(id)
        dest.writeString(masterId)
        // Language travels as its name and is restored with valueOf, so renaming a constant breaks
        // restoring any parcel written with the old name.
        dest.writeString(language.name)
        dest.writeString(remoteId)
        // Booleans go out as 1 or 0 and come back through readBooleanValue in the Parcel
        // constructor.
        dest.writeInt(if(isFavorite) 1 else 0)
        dest.writeInt(if(isUpdated) 1 else 0)
        dest.writeInt(if(isDeleted) 1 else 0)
    }

    constructor(parcel: Parcel) : super(parcel) {
        this.id = parcel.readString()!!
        this.masterId = parcel.readString()!!
        // The !! throws if the name string was null, and an unknown name makes valueOf throw.
        this.language = parcel.readString()?.let { Language.valueOf(it) }!!
        this.remoteId = parcel.readString()
        this.isFavorite = parcel.readBooleanValue()
        this.isUpdated = parcel.readBooleanValue()
        this.isDeleted = parcel.readBooleanValue()
    }



    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Food> {
            override fun createFromParcel(source: Parcel): Food {
                return Food(source)
            }

            override fun newArray(size: Int): Array<Food?> {
                return arrayOfNulls(size)
            }
        }
    }
}
