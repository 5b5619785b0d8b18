/*
 * Holds the other-nutrient breakdown of a portion: optional cholesterol, sodium, water and
 * potassium, a required grams value and an optional calories value, made Parcelable. The layout
 * matches Fats: nullable @JvmField values with Guava Optional getters, an energy weight that
 * prefers calories, and equality over all six values. It also has a fixed parcel order, a mutable
 * OtherBuilder and an EMPTY zero value.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.ui.common.readNullableDouble
import com.cyvavel.caloriecounter.ui.common.writeNullableDouble

class Other(
    cholesterol: Double?,
    sodium: Double?,
    water: Double?,
    potassium: Double?,
    grams: Double,
    calories: Double?
) : Parcelable {
    @JvmField
    val cholesterol: Double?
    @JvmField
    val sodium: Double?
    @JvmField
    val water: Double?
    @JvmField
    val potassium: Double?

    fun getCholesterol(): Optional<Double> {
        return Optional.fromNullable(cholesterol)
    }

    fun getSodium(): Optional<Double> {
        return Optional.fromNullable(sodium)
    }

    fun getWater(): Optional<Double> {
        return Optional.fromNullable(water)
    }

    fun getPotassium(): Optional<Double> {
        return Optional.fromNullable(potassium)
    }

    /**
     * Example: grams 250.0 with calories 80.0 gives Weight(80.0), and grams 100.0 with calories
     * null gives the shared Weight.HUNDRED. The 100.0 test is exact, so 99.999 still builds a new
     * Weight.
     */
    val energy: Weight
        get() {
            val grams = if (calories == null) grams else calories
            return if (grams == 100.0) Weight.HUNDRED else Weight(grams)
        }

    override fun describeContents(): Int = 0

    /**
     * Checks the class, then each of the six values. The nullable Doubles are compared by IEEE
     * rules, so -0.0 equals 0.0 and NaN does not equal NaN.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Other

        if (cholesterol != other.cholesterol) return false
        if (sodium != other.sodium) return false
        if (water != other.water) return false
        if (potassium != other.potassium) return false
        if (grams != other.grams) return false
        if (calories != other.calories) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cholesterol?.hashCode() ?: 0
        result = 31 * result + (sodium?.hashCode() ?: 0)
        result = 31 * result + (water?.hashCode() ?: 0)
        result = 31 * result + (potassium?.hashCode() ?: 0)
        result = 31 * result + grams.hashCode()
        result = 31 * result + (calories?.hashCode() ?: 0)
        return result
    }

    val grams: Double
    val calories: Double?

    init {
        this.cholesterol = cholesterol
        this.sodium = sodium
        this.water = water
        this.potassium = potassium
        this.grams = grams
        this.calories = calories
    }

    /**
     * grams is written first and unconditionally, and the five nullable values go through
     * writeNullableDouble. CREATOR must read them back in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(grams)
        dest.writeNullableDouble(calories)
        dest.writeNullableDouble(cholesterol)
        dest.writeNullableDouble(sodium)
        dest.writeNullableDouble(water)
        dest.writeNullableDouble(potassium)
    }

    /**
     * Mutable holder for the four optional amounts only. It has no grams or calories and no method
     * that builds an Other, and hashCode combines the same four values that equals compares.
     */
    class OtherBuilder {
        var cholesterol: Double? = null
        var sodium: Double? = null
        var water: Double? = null
        var potassium: Double? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OtherBuilder) return false

            // Compared with equals(), so NaN values match each other
            if (cholesterol as Any? != other.cholesterol) return false
            if (sodium as Any? != other.sodium) return false
            if (water as Any? != other.water) return false
            if (potassium as Any? != other.potassium) return false

            return true
        }

        override fun hashCode(): Int {
            var result = cholesterol?.hashCode() ?: 0
            result = 31 * result + (sodium?.hashCode() ?: 0)
            result = 31 * result + (water?.hashCode() ?: 0)
            result = 31 * result + (potassium?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Builder(cholesterol=$cholesterol, sodium=$sodium, " +
                    "water=$water, potassium=$potassium)"
        }
    }


    /**
     * The companion's name makes Kotlin emit a static CREATOR field on Other. Android's Parcelable
     * mechanism uses that field, as does DetailedMacroNutritionFacts through
     * readNullableParcelable(Other.CREATOR).
     */
    companion object CREATOR: Parcelable.Creator<Other> {
        override fun createFromParcel(parcel: Parcel): Other? {
            // Read in the same order as writeToParcel writes
            return Other(
                    grams = parcel.readDouble(),
                    calories = parcel.readNullableDouble(),
                    cholesterol = parcel.readNullableDouble(),
                    sodium = parcel.readNullableDouble(),
                    water = parcel.readNullableDouble(),
                    potassium = parcel.readNullableDouble()
            )
        }

        override fun newArray(size: Int): Array<Other?> {
            return arrayOfNulls(size)
        }

        @JvmField
        val EMPTY = Other(
                null, null,
                null, null,
                0.0, null
        )
    }
}
