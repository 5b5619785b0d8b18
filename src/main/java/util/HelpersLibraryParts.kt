// Library internals that R8 merged into util/Helpers.kt (androidx.sqlite's framework open-helper
// factory, Guava's Preconditions, kotlinx.coroutines' undispatched start, WorkManager's
// WorkSpec.generationalId, okio's SegmentedByteString.segment). Nothing in the app calls them and
// they need library types that don't exist here, so this file stays out of the build.
package util

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.B_2
import kotlinx.coroutines.internal.q_2
import kotlinx.coroutines.t_2
import okio.SegmentedByteString

object HelpersLibraryParts {
    /**
     * Passes the configuration's fields a to e, in that order, straight to
     * FrameworkSQLiteOpenHelper's constructor.
     */
    override fun a(configuration: b1.c_2.b_2): b1.c_2 {
        return FrameworkSQLiteOpenHelper(
            configuration.a,
            configuration.b,
            configuration.c,
            configuration.d,
            configuration.e
        )
    }

/**
 * Throws IllegalStateException when expression is false and does nothing otherwise. The message is
 * p2.a_2.l applied to the template and argument.
 */
fun checkState(expression: Boolean, errorMessageTemplate: String?,
                errorMessageArg: Any?) {
    if (!expression) {
        throw IllegalStateException(p2.a_2.l(errorMessageTemplate, errorMessageArg))
    }
}

/**
 * A position may equal size: with size 3, index 3 passes and 4 throws.
 */
fun checkPositionIndex(index: Int, size: Int) {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
    }
}

/**
 * The message names the first bad bound, checking start before end. With start 2, end 1 and size
 * 5, both bounds are in range, so the end-before-start message is used.
 */
fun checkPositionIndexes(start: Int, end: Int, size: Int) {
    if (start < 0 || end < start || end > size) {
        throw IndexOutOfBoundsException(
            if (start < 0 || start > size) {
                badPositionMessage(start, size, "start index")
            } else if (end < 0 || end > size) {
                badPositionMessage(end, size, "end index")
            } else p2.a_2.l("end index (%s) must not be less than start index (%s)", end, start)
        )
    }
}

/**
 * An element index must be below size, so index 3 with size 3 throws. A negative size is only
 * caught when index is non-negative and out of range, and then require throws
 * IllegalArgumentException.
 */
fun checkElementIndex(index: Int, size: Int) {
    val message: String
    if (index < 0 || index >= size) {
        if (index < 0) {
            message = p2.a_2.l("%s (%s) must not be negative", "index", index)
        } else {
            require(size >= 0) { "negative size: $size" }
            message = p2.a_2.l("%s (%s) must be less than size (%s)", "index", index, size)
        }
        throw IndexOutOfBoundsException(message)
    }
}

fun badPositionMessage(index: Int, size: Int, desc: String?): String {
    return if (index < 0) {
        p2.a_2.l("%s (%s) must not be negative", desc, index)
    } else {
        require(size >= 0) { "negative size: $size" }
        p2.a_2.l("%s (%s) must not be greater than size (%s)", desc, index, size)
    }
}

/**
 * Runs block at once on the calling thread. Anything block throws becomes a t_2 result instead of
 * leaving the method.
 */
fun runUndispatched(completion: q_2<*>, receiver: q_2<*>, block: (Any?, Any?) -> Any?): Any? {
    val result = try {
        block(receiver, completion)
    } catch (e: Throwable) {
        t_2(e, false)
    }
    // Completion is only given the result when block did not suspend. A t_2 state returned by
    // completion.Z rethrows its a.
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        val state = completion.Z(result)
        if (state === B_2.b) COROUTINE_SUSPENDED else {
            if (state is t_2) throw state.a
            B_2.h(state)
        }
    }
}

fun r1.r_2.generationalId(): r1.k_2 {

    return r1.k_2(this.a, this.t)
}

fun SegmentedByteString.segment(pos: Int): Int {

    // Binary search for pos + 1 in the directory.
    val key = pos + 1
    val directory = this.e
    // When the key is missing, low ends at its insertion point, and (-low - 1).inv() equals low.
    // With e starting 3, 7 and d.size 2, pos 4 ends with low 1 and returns 1.
    var low = 0
    var high = this.d.size - 1
    while (low <= high) {
        val mid = (low + high) ushr 1
        val midValue = directory[mid]
        if (midValue < key) {
            low = mid + 1
        } else if (midValue > key) {
            high = mid - 1
        } else {
            return mid
        }
    }
    // Not found: invert the negative insertion point.
    return (-low - 1).inv()
}
}
