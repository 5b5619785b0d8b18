package util

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.common.base.Optional
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.internal.zzac
import com.google.gson.internal.ObjectConstructor
import com.cyvavel.caloriecounter.core.billing.AvailableSubscriptionInventory
import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.http.HttpResponse
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import okio.SegmentedByteString
import kotlinx.coroutines.B_2
import kotlinx.coroutines.internal.q_2
import kotlinx.coroutines.t_2

/**
 * Falls back to the second header source, then to "n/a", so the result is never null.
 */
fun HttpResponse.getCorrelationId(): String {
    return response.f.c("X-Correlation-ID")
        ?: response.a.c.c("X-Correlation-ID")
        ?: "n/a"
}

class HelperFactory(@JvmField val kind: Int) : b1.c_2.c_3, ObjectConstructor<Any> {

    override fun a(configuration: b1.c_2.b_2): b1.c_2 {
        return FrameworkSQLiteOpenHelper(
            configuration.a,
            configuration.b,
            configuration.c,
            configuration.d,
            configuration.e
        )
    }

    override fun construct(): Any {
        // Kind 8 builds sets, every other kind builds maps.
        return when (kind) {
            // Linked variants keep insertion order when iterated.
            8 -> LinkedHashSet<Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    companion object {
        @JvmField
        var verified = false

        @JvmField
        var strictMode = false
    }
}

val KClass<*>.boxedClass: Class<*>
    get() {

        // Assumes the KClass is a ClassBasedDeclarationContainer. Any other implementation throws
        // ClassCastException.
        val cls = (this as ClassBasedDeclarationContainer).jClass

        if (!cls.isPrimitive)
            return cls

        // Primitive names map to wrapper classes, e.g. "int" gives Integer. An unmatched name
        // returns cls unchanged.
        return when (cls.name) {
            "int" -> Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "long" -> java.lang.Long::class.java
            "float" -> java.lang.Float::class.java
            "double" -> java.lang.Double::class.java
            "char" -> Character::class.java
            "boolean" -> java.lang.Boolean::class.java
            "void" -> Void::class.java
            else -> cls
        }
    }

val KClass<*>.javaClass: Class<*>
    get() = (this as ClassBasedDeclarationContainer).jClass

fun AvailableSubscriptionInventory.filterByDuration(duration: SubscDuration): ArrayList<SubscriptionProduct> {

    // Kotlin's filter builds an ArrayList, which is what lets this cast succeed.
    return products.filter {

        it.matchesDuration(duration)
    } as ArrayList<SubscriptionProduct>
}

fun SubscriptionProduct.matchesDuration(duration: SubscDuration): Boolean {

    return kotlin.text.h.R(duration.period, period)
}

fun getFirstProviderEmail(u: FirebaseUser): String? {

    // A blank primary email falls back to the first provider with a non-blank q(). A blank result
    // becomes null, never an empty string.
    var email: String? = (u as zzac).b.f

    if (email.isNullOrBlank())
        email = u.providerData.firstOrNull { !it.q().isNullOrBlank() }?.q()

    return if (email.isNullOrBlank()) null else email
}

fun checkArgument(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

fun checkState(expression: Boolean, errorMessageTemplate: String?,
                errorMessageArg: Any?) {
    if (!expression) {
        throw IllegalStateException(p2.a_2.l(errorMessageTemplate, errorMessageArg))
    }
}

fun checkNotNull(reference: Any?,
                  errorMessageTemplate: String?) {
    if (reference == null) {
        throw NullPointerException(errorMessageTemplate)
    }
}

fun checkPositionIndex(index: Int, size: Int) {
    // index may equal size, because a position can sit after the last element. Size 3 accepts 0
    // through 3.
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
    }
}

fun checkPositionIndexes(start: Int, end: Int, size: Int) {
    // start equal to end is an empty range and passes. The message names the first bound that is
    // out of range.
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

fun checkElementIndex(index: Int, size: Int) {
    val message: String
    if (index < 0 || index >= size) {
        if (index < 0) {
            message = p2.a_2.l("%s (%s) must not be negative", "index", index)
        } else {
            // With a negative size this throws IllegalArgumentException, not
            // IndexOutOfBoundsException.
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

fun runUndispatched(completion: q_2<*>, receiver: q_2<*>, block: (Any?, Any?) -> Any?): Any? {
    // Exceptions from block are wrapped in t_2 instead of escaping. A t_2 state coming back from
    // completion is rethrown as its a.
    val result = try {
        block(receiver, completion)
    } catch (e: Throwable) {
        t_2(e, false)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        val state = completion.Z(result)
        if (state === B_2.b) COROUTINE_SUSPENDED else {
            if (state is t_2) throw state.a
            B_2.h(state)
        }
    }
}

fun EditText.hasInputType(): Boolean {

    // True for any input type other than TYPE_NULL.
    return inputType != InputType.TYPE_NULL
}

fun fromStatus(status: Status): ApiException {

    // A status that carries a resolution can be resolved by the user.
    if (status.c != null) {
        return ResolvableApiException(status)
    }
    return ApiException(status)
}

fun r1.r_2.generationalId(): r1.k_2 {

    return r1.k_2(this.a, this.t)
}

fun optionalFromBundle(bundle: Bundle?, key: String?): Optional<Any> {

    if (bundle != null && bundle.containsKey(key)) {
        return Optional.b(bundle.get(key))
    }
    return Optional.absent()
}

fun checkCompositeDepth(depth: Int, facts: CompositeFoodFacts, ingredients: HashSet<Any?>) {

    // Starting from depth 0, this allows 25 nested composite levels. ingredients collects the ids
    // of visited composites for the error message.
    if (depth == 25) {
        throw ProgrammerMistakeException("Refusing to support composite foods that are with a " + depth
                + " levels deep structure. Current ingredients: " + ingredients)
    }
    for (food in facts.ingredients) {
        if (food.facts.isComposite()) {
            ingredients.add(food.id)
            checkCompositeDepth(depth + 1, food.facts as CompositeFoodFacts, ingredients)
        }
    }
}

fun SegmentedByteString.segment(pos: Int): Int {

    // Binary search for pos + 1 in the directory.
    val key = pos + 1
    val directory = this.e
    var low = 0
    var high = this.d.size - 1
    while (low <= high) {
        // ushr keeps the midpoint correct even when low + high overflows Int.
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
