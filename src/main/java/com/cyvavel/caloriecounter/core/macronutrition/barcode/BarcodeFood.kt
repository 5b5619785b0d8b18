/*
 * Models a barcode-scanned food that adds a brand, a language, a master id and an alcohol flag to
 * Consumable. To be logged, it is turned into a Food whose id is the barcode's trimmed value and
 * whose title includes the brand. It round-trips through a Parcel, so writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.cyvavel.caloriecounter.core.macronutrition.barcode

import android.os.Parcel
import android.os.Parcelable

import app.barcode.Barcode

import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.macronutrition.NewConsumption
import com.cyvavel.caloriecounter.core.macronutrition.facts.FoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.language.Language
import com.cyvavel.caloriecounter.ui.common.readBoolean as readBooleanValue

import java.util.Date

class BarcodeFood : Consumable, Parcelable {
    val barcode: Barcode
    val masterId: String
    val language: Language
    val brand : String
    val alcohol : Boolean

    constructor(barcode: Barcode, masterId: String, language: Language, brand : String,
                name : FoodName, facts: FoodFacts, alcohol: Boolean) : super(name, 2, facts) {
        this.barcode = barcode
        this.masterId = masterId
        this.language = language
        this.brand = brand
        this.alcohol = alcohol
    }

    /**
     * withWeight must return a Food here; a null result throws at the !! assertion.
     */
    override fun toNewConsumption(consumptionType: ConsumptionType, weight: Weight, date: Date) =
            NewConsumption(consumptionType, this.toFood(barcode.trimmedValue).withWeight<Food>(weight)!!, date)

    override fun copyWithFacts(newFoodFacts: FoodFacts): BarcodeFood {
        // An alcohol item may only take new facts whose kind is 13, and any other kind throws;
        // non-alcohol items accept any kind.
        if(newFoodFacts.kind != 13 && alcohol){
            throw ProgrammerMistakeException("BarcodeFood $barcode can't change it's type to ${newFoodFacts.kind} and be an alcohol at the same time")
        }
        return BarcodeFood(barcode, masterId, language, brand, foodName, newFoodFacts, alcohol)
    }

    /**
     * The brand is appended in parentheses, so title "Milk" with brand "Farm" becomes "Milk
     * (Farm)"; the subtitle and facts are kept.
     */
    fun toFood(newId: String) =
            Food(newId, masterId, language, null, 2,
                    FoodName("${foodName.title} ($brand)", foodName.subtitle), false, false, false, facts)

    /**
     * Writes the superclass fields first, then the barcode, master id, language name and brand,
     * and finally alcohol as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(barcode.trimmedValue)
        dest.writeString(masterId)
        dest.writeString(language?.name)
        dest.writeString(brand)
        dest.writeInt(if (alcohol) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeFood> {
            override fun createFromParcel(parcel: Parcel): BarcodeFood {
                return BarcodeFood(parcel)
            }

            override fun newArray(size: Int): Array<BarcodeFood?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes. A missing string throws at !!, and an unknown
     * language name throws from valueOf.
     */
    constructor(parcel: Parcel) : super(parcel) {
        barcode = Barcode(parcel.readString())
        masterId = parcel.readString()!!
        language = parcel.readString()?.let { Language.valueOf(it) }!!
        brand = parcel.readString()!!
        alcohol = parcel.readBooleanValue()
    }


}
