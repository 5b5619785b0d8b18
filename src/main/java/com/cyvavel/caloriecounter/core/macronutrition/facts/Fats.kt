/*
 * Holds the fat breakdown of a portion: four optional sub-amounts, a required grams value and an
 * optional calories value, with Parcel support. The sub-amounts are exposed both as @JvmField
 * fields and as Guava Optional getters that return absent for null. energy prefers calories over
 * grams. Equality and hashing cover all six values, and writeToParcel and CREATOR share one field
 * order.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.ui.common.readNullableDouble
import com.cyvavel.caloriecounter.ui.common.writeNullableDouble

class Fats(
    monounsaturated: Double?,
    polyunsaturated: Double?,
    saturated: Double?,
    trans: Double?,
    grams: Double,
    calories: Double?
) : Parcelable {
    @JvmField
    val monounsaturated = monounsaturated
    fun getMonounsaturated(): Optional<Double> {
        return Optional.fromNullable(monounsaturated)
    }

    @JvmField
    val polyunsaturated = polyunsaturated
    fun getPolyunsaturated(): Optional<Double> {
        return Optional.fromNullable(polyunsaturated)
    }

    @JvmField
    val saturated = saturated
    fun getSaturated(): Optional<Double> {
        return Optional.fromNullable(saturated)
    }

    @JvmField
    val trans = trans
    fun getTrans(): Optional<Double> {
        return Optional.fromNullable(trans)
    }

    /**
     * Uses calories when set, else grams, and returns the shared Weight.HUNDRED for exactly 100.0.
     * For example, grams 50.0 with calories null gives Weight(50.0), and calories 100.0 gives
     * Weight.HUNDRED whatever grams holds. On the right-hand side, grams still means the property,
     * because the local is not yet in scope.
     */
    val energy: Weight
        get() {
            val grams = if (calories == null) grams else calories
            return if (grams == 100.0) Weight.HUNDRED else Weight(grams)
        }

    override fun describeContents(): Int = 0
    /**
     * Requires the exact same class and all six values equal. The nullable Doubles here are
     * compared by IEEE rules, unlike in FatsBuilder.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Fats

        if (monounsaturated != other.monounsaturated) return false
        if (polyunsaturated != other.polyunsaturated) return false
        if (saturated != other.saturated) return false
        if (trans != other.trans) return false
        if (grams != other.grams) return false
        if (calories != other.calories) return false

        return true
    }

    override fun hashCode(): Int {
        var result = monounsaturated?.hashCode() ?: 0
        result = 31 * result + (polyunsaturated?.hashCode() ?: 0)
        result = 31 * result + (saturated?.hashCode() ?: 0)
        result = 31 * result + (trans?.hashCode() ?: 0)
        result = 31 * result + grams.hashCode()
        result = 31 * result + (calories?.hashCode() ?: 0)
        return result
    }

    /**
     * These are declared after the methods but assigned in the init block, which runs after the
     * four sub-amount initializers above.
     */
    val grams: Double
    val calories: Double?

    init {
        this.grams = grams
        this.calories = calories
    }

    /**
     * This order is the wire format. CREATOR reads the same six values in this sequence, so a
     * change must be made in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(grams)
        dest.writeNullableDouble(calories)
        dest.writeNullableDouble(monounsaturated)
        dest.writeNullableDouble(polyunsaturated)
        dest.writeNullableDouble(saturated)
        dest.writeNullableDouble(trans)
    }

    /**
     * Mutable holder for the four sub-amounts only. grams and calories are not part of it, and
     * hashCode combines the same four values that equals compares.
     */
    class FatsBuilder {
        var monounsaturated: Double? = null
        var polyunsaturated: Double? = null
        var saturated: Double? = null
        var trans: Double? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FatsBuilder) return false

            // Compared with equals(), so NaN values match each other
            if (monounsaturated as Any? != other.monounsaturated) return false
            if (polyunsaturated as Any? != other.polyunsaturated) return false
            if (saturated as Any? != other.saturated) return false
            if (trans as Any? != other.trans) return false

            return true
        }

        override fun hashCode(): Int {
            var result = monounsaturated?.hashCode() ?: 0
            result = 31 * result + (polyunsaturated?.hashCode() ?: 0)
            result = 31 * result + (saturated?.hashCode() ?: 0)
            result = 31 * result + (trans?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Builder(monounsaturated=$monounsaturated, " +
                    "polyunsaturated=$polyunsaturated, saturated=$saturated, trans=$trans)"
        }
    }


    /**
     * Naming the companion CREATOR gives Fats the static CREATOR field that Parcelable requires.
     * DetailedMacroNutritionFacts reads fats through it.
     */
    companion object CREATOR: Parcelable.Creator<Fats> {
        override fun createFromParcel(parcel: Parcel): Fats? {
            // Read in the same order as writeToParcel writes
            return Fats(
                    grams = parcel.readDouble(),
                    calories = parcel.readNullableDouble(),
                    monounsaturated = parcel.readNullableDouble(),
                    polyunsaturated = parcel.readNullableDouble(),
                    saturated = parcel.readNullableDouble(),
                    trans = parcel.readNullableDouble()
            )
        }

        override fun newArray(size: Int): Array<Fats?> {
            return arrayOfNulls(size)
        }

        /**
         * Shared zero value: every sub-amount and calories are null and grams is 0.0, so energy is
         * built from 0.0.
         */
        @JvmField
        val EMPTY = Fats(
                null, null,
                null, null, 0.0, null
        )
    }
}
