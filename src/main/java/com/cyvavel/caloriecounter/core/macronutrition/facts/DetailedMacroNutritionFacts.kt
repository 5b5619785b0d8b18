/*
 * Bundles carbohydrate, fat and other-nutrient breakdowns into one Parcelable value that can be
 * added to another. plus builds new parts field by field and leaves both operands unchanged.
 * equals and hashCode delegate to the three parts. writeToParcel and CREATOR must keep the same
 * carbohydrates, fats, other order, and EMPTY is built from each part's own EMPTY.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable
import com.cyvavel.caloriecounter.core.billing.google.sumNullableDoubles
import com.cyvavel.caloriecounter.ui.common.readNullableParcelable
import com.cyvavel.caloriecounter.ui.common.writeNullableParcelable

class DetailedMacroNutritionFacts(
    val carbohydrates: Carbohydrates,
    val fats: Fats,
    val other: Other
) : Parcelable {
    /**
     * Combines two breakdowns field by field. Nullable amounts go through sumNullableDoubles,
     * while required totals and energy weights use plain addition. For Fats and Other the trailing
     * null is the calories argument, so the sum's energy comes from the added grams.
     */
    operator fun plus(other: DetailedMacroNutritionFacts): DetailedMacroNutritionFacts {
        val newCarbohydrates = Carbohydrates(
            carbohydrates.totalCarbs + other.carbohydrates.totalCarbs,
            carbohydrates.fiber.sumNullableDoubles(other.carbohydrates.fiber),
            carbohydrates.sugar.sumNullableDoubles(other.carbohydrates.sugar),
            if (carbohydrates.glycemicIndex == other.carbohydrates.glycemicIndex)
                carbohydrates.glycemicIndex else null,
            carbohydrates.portionWeight.grams + other.carbohydrates.portionWeight.grams,
            null
        )
        val newFats = Fats(
            fats.monounsaturated.sumNullableDoubles(other.fats.monounsaturated),
            fats.polyunsaturated.sumNullableDoubles(other.fats.polyunsaturated),
            fats.saturated.sumNullableDoubles(other.fats.saturated),
            fats.trans.sumNullableDoubles(other.fats.trans),
            fats.energy.grams + other.fats.energy.grams,
            null
        )

        // The parameter is also called other, so this.other is the receiver's Other part and
        // other.other is the argument's.
        val newOther = Other(
            this.other.cholesterol.sumNullableDoubles(other.other.cholesterol),
            this.other.sodium.sumNullableDoubles(other.other.sodium),
            this.other.water.sumNullableDoubles(other.other.water),
            this.other.potassium.sumNullableDoubles(other.other.potassium),
            this.other.energy.grams + other.other.energy.grams,
            null
        )

        return DetailedMacroNutritionFacts(newCarbohydrates, newFats, newOther)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetailedMacroNutritionFacts) return false

        if (carbohydrates != other.carbohydrates) return false
        if (fats != other.fats) return false
        return this.other == other.other
    }

    override fun hashCode(): Int {
        var result = carbohydrates.hashCode()
        result = 31 * result + fats.hashCode()
        result = 31 * result + other.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeNullableParcelable(carbohydrates, flags)
        dest.writeNullableParcelable(fats, flags)
        dest.writeNullableParcelable(other, flags)
    }

    companion object {
        @JvmField
        val EMPTY = DetailedMacroNutritionFacts(
            Carbohydrates.EMPTY,
            Fats.EMPTY,
            Other.EMPTY
        )

        @JvmField
        val CREATOR: Parcelable.Creator<DetailedMacroNutritionFacts> =
            object : Parcelable.Creator<DetailedMacroNutritionFacts> {
                override fun newArray(size: Int): Array<DetailedMacroNutritionFacts?> {
                    return arrayOfNulls(size)
                }

                // Reads the parts in the order writeToParcel writes them. The !! assertions make a
                // null part throw NullPointerException instead of building a partial object.
                override fun createFromParcel(source: Parcel): DetailedMacroNutritionFacts? {
                    return DetailedMacroNutritionFacts(
                        source.readNullableParcelable(Carbohydrates.CREATOR)!!,
                        source.readNullableParcelable(Fats.CREATOR)!!,
                        source.readNullableParcelable(Other.CREATOR)!!
                    )
                }
            }
    }
}
