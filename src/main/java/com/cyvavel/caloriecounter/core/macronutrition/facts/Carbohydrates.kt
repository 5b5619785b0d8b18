/*
 * Holds a food's carbohydrate facts: total carbs, optional fiber, sugar and glycemic range, and a
 * default portion weight plus an optional portion weight. Nullable values are also exposed as
 * Guava Optionals, and net carbs and portion weight are derived on each read. writeToParcel and
 * CREATOR share one field order, and equality covers all six constructor values; the nested
 * mutable builder has its own equality.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import android.os.Parcel
import android.os.Parcelable

import com.google.common.base.Optional
import com.cyvavel.caloriecounter.ui.common.readNullableDouble
import com.cyvavel.caloriecounter.ui.common.readNullableInt
import com.cyvavel.caloriecounter.ui.common.writeNullableDouble
import com.cyvavel.caloriecounter.ui.common.writeNullableInt

class Carbohydrates(val totalCarbs: Double, val fiber: Double?, val sugar: Double?,
                    val glycemicIndex: GlycemicRange?, val defaultPortionGrams: Double, val portionGrams: Double?) : Parcelable {

    val fiberOptional: Optional<Double> get() = Optional.fromNullable(fiber)

    val glycemicIndexOptional: Optional<GlycemicRange> get() = Optional.fromNullable(glycemicIndex)

    val sugarOptional: Optional<Double> get() = Optional.fromNullable(sugar)

    /**
     * Absent when fiber is null; with 30.0 total carbs and 5.0 fiber it yields 25.0.
     */
    val netCarbs: Optional<Double> get() = fiberOptional.transform { totalCarbs - it!! }

    /**
     * Uses portionGrams when set, otherwise defaultPortionGrams. Exactly 100.0 maps to the shared
     * Weight.HUNDRED, so a null portion with a default of 100.0 yields that constant.
     */
    val portionWeight: Weight get() = (portionGrams ?: defaultPortionGrams).let { if (it == 100.0) Weight.HUNDRED else Weight(it) }


    /**
     * The order is default portion, portion, total, fiber and sugar, then a 1 or 0 flag for the
     * glycemic range, followed by its min and max only when the range is present. CREATOR must
     * read in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(defaultPortionGrams)
        portionGrams.let { dest.writeNullableDouble(it) }
        dest.writeDouble(totalCarbs)
        fiber.let { dest.writeNullableDouble(it) }
        sugar.let { dest.writeNullableDouble(it) }
        glycemicIndex.let {
            if (it != null) {
                dest.writeInt(1)
                dest.writeNullableInt(it.min)
                dest.writeNullableInt(it.max)
            } else dest.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val EMPTY = Carbohydrates(0.0, null, null, null, 0.0, null)
        @JvmField
        val CREATOR = object : Parcelable.Creator<Carbohydrates> {
            // Named arguments are evaluated in the order written, so the reads follow parcel order
            // even though it differs from the constructor's parameter order.
            override fun createFromParcel(source: Parcel) =
                    Carbohydrates(defaultPortionGrams = source.readDouble(), portionGrams = source.readNullableDouble(),
                            totalCarbs = source.readDouble(), fiber = source.readNullableDouble(),
                            sugar = source.readNullableDouble(), glycemicIndex = if (source.readInt() != 0) {
                        // The min and max written by writeToParcel come back as giLow and giHigh.
                        GlycemicRange(giLow = source.readNullableInt(), giHigh = source.readNullableInt())
                    } else null)

            override fun newArray(size: Int): Array<Carbohydrates?> = arrayOfNulls(size)
        }
    }

    /**
     * Two instances are equal only when all six constructor values match; the derived values are
     * not compared separately.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Carbohydrates

        if (totalCarbs != other.totalCarbs) return false
        if (fiber != other.fiber) return false
        if (sugar != other.sugar) return false
        if (glycemicIndex != other.glycemicIndex) return false
        if (defaultPortionGrams != other.defaultPortionGrams) return false
        if (portionGrams != other.portionGrams) return false

        return true
    }

    /**
     * Hashes the same six values that equals compares, so equal objects share a hash.
     */
    override fun hashCode(): Int {
        var result = totalCarbs.hashCode()
        result = 31 * result + (fiber?.hashCode() ?: 0)
        result = 31 * result + (sugar?.hashCode() ?: 0)
        result = 31 * result + (glycemicIndex?.hashCode() ?: 0)
        result = 31 * result + defaultPortionGrams.hashCode()
        result = 31 * result + (portionGrams?.hashCode() ?: 0)
        return result
    }

    /**
     * A mutable holder whose equals and hashCode use the current field values, so changing a field
     * after storing it in a hash-based collection breaks lookup.
     */
    class CarbohydratesBuilder {
        var totalCarbs: Double? = null
        var fiber: Double? = null
        var sugar: Double? = null
        val gi = GlycemicRange.GlycemicRangeBuilder()

        override fun hashCode(): Int {
            var result = totalCarbs?.hashCode() ?: 0
            result = 31 * result + (fiber?.hashCode() ?: 0)
            result = 31 * result + (sugar?.hashCode() ?: 0)
            result = 31 * result + gi.hashCode()
            return result
        }

        override fun toString(): String {
            return "Builder(totalCarbs=$totalCarbs, fiber=$fiber, sugar=$sugar, gi=$gi)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CarbohydratesBuilder) return false

            if (totalCarbs != other.totalCarbs) return false
            if (fiber != other.fiber) return false
            if (sugar != other.sugar) return false
            if (gi != other.gi) return false

            return true
        }

    }

}
