/*
 * Gathers static helpers for random numbers in inclusive ranges, ContentValues entries, small set
 * builders, tag-gated logging and a reflective emoji set lookup. The class itself maps a Status to
 * an exception and builds fresh maps for gson. The helpers share no state, and the file-level
 * suppression lets the code reach internal Kotlin members such as EmptySet and mapCapacity.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cyvavel.caloriecounter.ui.utils

import android.content.ContentValues
import android.util.Log
import android.view.View

import androidx.activity.OnBackPressedDispatcherOwner
import androidx.health.connect.client.units.Temperature

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.StatusExceptionMapper
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.common.base.Optional
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor

import java.util.HashSet
import java.util.LinkedHashSet
import java.util.UUID

import kotlin.random.Random

open class MiscUtils : StatusExceptionMapper, ObjectConstructor<Any> {
    override fun getException(status: Status): Exception {
        return ApiExceptionUtil.fromStatus(status)
    }

    /**
     * Returns a new empty map on each call, so each construction gets its own instance.
     */
    override fun construct(): Any {
        return LinkedTreeMap<Any, Any>()
    }

    companion object {
        @JvmStatic
        fun randomInt(
            rand: Random,
            range: IntRange,
        ): Int {
            // An empty range such as 5..4 is rejected before any draw.
            if (range.isEmpty()) {
                throw IllegalArgumentException("Cannot get random in empty range: $range")
            } else {
                val start: Int = range.first
                val endInclusive: Int = range.last
                val result: Int
                // nextInt takes an exclusive end, so 1..6 becomes nextInt(1, 7). When last is
                // Int.MAX_VALUE, that +1 would overflow, so the draw shifts down one and adds it
                // back. A range spanning every Int uses plain nextInt().
                if (endInclusive < Int.MAX_VALUE) {
                    result = rand.nextInt(start, endInclusive + 1)
                } else if (start > Int.MIN_VALUE) {
                    result = rand.nextInt(start - 1, endInclusive) + 1
                } else {
                    result = rand.nextInt()
                }

                return result
            }
        }

        @JvmStatic
        fun putOptionalDouble(
            contentValues: ContentValues,
            key: String?,
            optional: Optional<*>,
        ) {
            // A present value must be a Number or the cast throws; an absent one stores a null
            // under the key.
            if (optional.isPresent) {
                contentValues.put(key, (optional.get() as Number).toDouble())
            } else {
                contentValues.putNull(key)
            }
        }

        @JvmStatic
        fun checkNotNullElements(
            count: Int,
            array: Array<Any?>,
        ) {
            // Only the first count slots are checked: count 2 over [a, null] throws with "at index
            // 1", and a count past the array length throws an index error.
            var i = 0
            while (i < count) {
                if (array[i] == null) {
                    throw NullPointerException("at index $i")
                }
                i++
            }
        }

        @JvmStatic
        fun newHashSetOf(vararg elements: Any?): HashSet<Any?> {
            // Presized from the element count so filling it avoids regrowth; duplicate elements
            // collapse to one entry.
            val set = HashSet<Any?>(mapCapacity(elements.size))
            elements.toCollection(set)
            return set
        }

        @JvmStatic
        fun putUuid(
            values: ContentValues,
            key: String?,
            value: UUID?,
        ) {
            if (value == null) {
                values.putNull(key)
            } else {
                // Stores the UUID's standard string form, while a null UUID stores a null value
                // instead.
                values.put(key, value.toString())
            }
        }

        @JvmStatic
        fun <T> singletonSet(element: T): Set<T> {
            val set = java.util.Collections.singleton(element)
            return set as Set<T>
        }

        @JvmStatic
        fun logError(message: String) {
            if (Log.isLoggable(
                    "ServiceConnection",
                    6,
                )
            ) {
                Log.e("ServiceConnection", message)
            }
        }

        @JvmStatic
        fun emojiConsistencySet(): Set<*> {
            return try {
                val emojiClass = Class.forName("android.text.EmojiConsistency")
                val method = emojiClass.getMethod("getEmojiConsistencySet")
                // invoke(null) works because the method is static. The result falls back to an
                // empty set when the class or method is absent, the call throws, it returns null,
                // or any element is not an IntArray.
                var set = method.invoke(null) as Set<*>?
                if (set == null) {
                    set = java.util.Collections.emptySet<Any?>()
                } else {
                    val hasInvalidElement = set.any { it !is IntArray }
                    if (hasInvalidElement) {
                        set = java.util.Collections.emptySet<Any?>()
                    }
                }
                set
            } catch (e: Throwable) {
                java.util.Collections.emptySet<Any?>()
            }
        }

        @JvmStatic
        fun setOf(vararg elements: Any?): Set<Any?> {
            val set: Set<*> =
                when (elements.size) {
                    0 -> {
                        EmptySet
                    }

                    1 -> {
                        singletonSet(elements[0])
                    }

                    else -> {
                        LinkedHashSet<Any?>(mapCapacity(elements.size))
                            .apply {
                                elements.toCollection(
                                    this,
                                )
                            }
                    }
                }
            return set as Set<Any?>
        }

        @JvmStatic
        fun toTemperature(f: Double): Temperature {
            // The value is wrapped as a Celsius temperature unchanged.
            return Temperature.celsius(f)
        }

        // Stores the owner under the view-tree tag key of this view.
        @JvmStatic
        fun View.setBackPressedOwner(onBackPressedDispatcherOwner: OnBackPressedDispatcherOwner) {
            // Any object already stored under this key is replaced.
            setTag(2131297262, onBackPressedDispatcherOwner)
        }

        @JvmStatic
        fun logInfo(
            message: String,
            exception: Exception?,
        ) {
            // Writes at warning level, with the exception's stack trace if one is given, and only
            // when warnings are loggable for this tag.
            if (Log.isLoggable("ServiceConnection", Log.WARN)) {
                Log.w("ServiceConnection", message, exception)
            }
        }

        @JvmStatic
        fun randomLong(
            rand: Random,
            range: LongRange,
        ): Long {
            if (range.isEmpty()) {
                throw IllegalArgumentException("Cannot get random in empty range: $range")
            } else {
                val endInclusive: Long = range.last
                // Same scheme as randomInt: a last of Long.MAX_VALUE shifts the draw to avoid
                // overflow, so 10..Long.MAX_VALUE draws from [9, MAX) and then adds one.
                return if (endInclusive < Long.MAX_VALUE) {
                    rand.nextLong(range.first, endInclusive + 1L)
                } else if (range.first > Long.MIN_VALUE) {
                    rand.nextLong(range.first - 1L, endInclusive) + 1L
                } else {
                    rand.nextLong()
                }
            }
        }

        @JvmStatic
        fun logError(
            message: String?,
            exception: Exception?,
        ) {
            if (Log.isLoggable(
                    "ServiceConnection",
                    6,
                )
            ) {
                Log.e("ServiceConnection", message, exception)
            }
        }

        @JvmStatic
        fun logDebug(
            key: String?,
            message: String,
        ) {
            // Unlike the other logging helpers, the tag comes from the caller and is checked at
            // debug level.
            if (Log.isLoggable(key, Log.DEBUG)) {
                Log.d(key, message)
            }
        }

        @JvmStatic
        fun randomRangeMessage(
            number: Number?,
            number2: Number?,
        ): String {
            // For example, (3, 3) gives "Random range is empty: [3, 3)."
            return "Random range is empty: [" + number + ", " + number2 + ")."
        }
    }
}
