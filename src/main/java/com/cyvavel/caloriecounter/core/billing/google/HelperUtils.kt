/*
 * Collects unrelated helpers: compact table storage, toast and bounce-in button helpers, log
 * wrappers gated on one tag's level, reader and time-unit conversions, progression arithmetic and
 * nullable and food-weight sums. The table helpers work as a set. createHashArray picks the
 * narrowest array for a power-of-two size. getEntryAt and setEntryAt then read and write that
 * array through the Any it returns.
 */
package com.cyvavel.caloriecounter.core.billing.google

import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.Toast
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.ui.utils.BounceInterpolator
import java.io.Reader
import java.io.StringWriter
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

class HelperUtils {

    companion object {

        /**
         * Reads entries as unsigned, so a byte holding -1 returns 255; any table that is neither a
         * byte nor a short array must be an IntArray, or the cast throws.
         */
        fun getEntryAt(index: Int, table: Any): Int = when (table) {
            is ByteArray -> table[index].toInt() and 0xff
            is ShortArray -> table[index].toInt() and 0xffff
            else -> (table as IntArray)[index]
        }

        /**
         * Narrows value to the element width, so 300 written to a ByteArray stores 44.
         */
        fun setEntryAt(index: Int, value: Int, table: Any) {
            when (table) {
                is ByteArray -> table[index] = value.toByte()
                is ShortArray -> table[index] = value.toShort()
                else -> (table as IntArray)[index] = value
            }
        }

        /** Replaces the bits of [a] selected by [mask] with the same bits of [b]. */
        fun mergeBits(a: Int, b: Int, mask: Int): Int = a and mask.inv() or (b and mask)

        /**
         * Creates a byte, short or int array of the given size, using the smallest element type that fits the size.
         *
         * @param expectedMaxSize the size of the array. It *must* be a power of two between 2^1 and 2^30.
         */
        fun createHashArray(expectedMaxSize: Int): Any {
            // takeHighestOneBit equals the value only for powers of two: 12 gives 8 and is
            // rejected, while 16 passes.
            if (expectedMaxSize !in 2..(1 shl 30) || expectedMaxSize != expectedMaxSize.takeHighestOneBit()) {
                throw IllegalArgumentException("must be power of 2 between 2^1 and 2^30: $expectedMaxSize")
            }

            return when {
                // Up to 256 slots use bytes and up to 65536 use shorts, so every index below the
                // size fits an element read unsigned.
                expectedMaxSize <= (1 shl Byte.SIZE_BITS) -> ByteArray(expectedMaxSize)
                expectedMaxSize <= (1 shl Short.SIZE_BITS) -> ShortArray(expectedMaxSize)
                else -> IntArray(expectedMaxSize)
            }
        }

        @JvmStatic
        fun showToast(context: Context, string: Int) {
            Toast.makeText(context, context.resources.getString(string), Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun showButtonAnimated(button: Button) = with(button) {
            // A button that is already visible is left alone, so the bounce does not replay.
            if (visibility == View.VISIBLE) return@with
            visibility = View.VISIBLE
            val animation: Animation =
                AnimationUtils.loadAnimation(context, R.anim.button_in_event)
            val interpolator = BounceInterpolator()
            animation.interpolator = interpolator
            startAnimation(animation)
        }
    }
}

/**
 * Writes only when the tag's level allows it; by default Android permits WARN for a tag but not
 * VERBOSE.
 */
fun logWarning(s: String) {
    if (Log.isLoggable("InstallReferrerClient", Log.WARN)) {
        Log.w("InstallReferrerClient", s)
    }
}

fun logVerbose(s: String) {
    if (Log.isLoggable("InstallReferrerClient", Log.VERBOSE)) {
        Log.v("InstallReferrerClient", s)
    }
}

fun Reader.readFully(): String {
    val output = StringWriter()
    val buffer = CharArray(1024 * 8)
    var n = 0
    // read returns -1 at end of stream; chunks of up to 8192 chars are appended until then.
    while (read(buffer).also { n = it } >= 0) {
        output.write(buffer, 0, n)
    }
    return output.toString()
}

/**
 * TimeUnit.convert truncates and saturates on overflow: 1500 milliseconds become 1 second.
 */
public inline fun convertDurationUnit(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())

/**
 * Returns the last element of the progression from [start] towards [end] with the given [step],
 * so that it does not go past [end].
 */
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    // Example: start 0, end 10, step 3 gives 10 - ((1 - 0) mod 3) = 9; step -3 from 10 to 0 gives
    // 0 + (1 - 0) = 1. An empty range returns end unchanged.
    var last = end
    if (step > 0) {
        if (start < end) {
            last -= positiveMod(positiveMod(end, step) - positiveMod(start, step), step)
        }
    } else {
        if (step >= 0) {
            throw IllegalArgumentException("Step is zero.")
        }
        if (start > end) {
            val positiveStep = -step
            last += positiveMod(positiveMod(start, positiveStep) - positiveMod(end, positiveStep), positiveStep)
        }
    }
    return last
}

/**
 * Kotlin's % keeps the dividend's sign, so -7 % 3 is -1, corrected here to 2.
 */
private fun positiveMod(a: Int, b: Int): Int {
    val remainder = a % b
    return if (remainder < 0) remainder + b else remainder
}

fun Double?.sumNullableDoubles(other: Double?): Double? =
    if (this == null) other else if (other != null) other + this else this

/**
 * Adds grams only; an empty list yields Weight.ZERO.
 */
fun List<Food>.sumFoodFacts(): Weight =
    fold(Weight.ZERO) { a, e -> Weight(a.grams + e.facts.weight.grams) }
