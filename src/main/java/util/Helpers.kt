/*
 * Gathers unrelated helpers: extensions on HTTP responses, class references, subscription
 * inventories and text fields, plus standalone argument checks and conversions. Most are stateless
 * and pure; HelperFactory carries two mutable static flags. checkCompositeDepth is recursive and
 * threads one shared set through every call.
 */
package util

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.common.base.Optional
import com.google.firebase.auth.FirebaseUser
import com.google.gson.internal.ObjectConstructor
import com.cyvavel.caloriecounter.core.billing.AvailableSubscriptionInventory
import com.cyvavel.caloriecounter.core.billing.SubscriptionProduct
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.http.HttpResponse
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

fun HttpResponse.getCorrelationId(): String {
    // The response's own header wins, then the request that produced it; "n/a" covers neither, so
    // the result is never null.
    return response.header("X-Correlation-ID")
        ?: response.request.header("X-Correlation-ID")
        ?: "n/a"
}

/**
 * A Gson object constructor whose kind picks the collection; both choices keep insertion order.
 */
class HelperFactory(@JvmField val kind: Int) : ObjectConstructor<Any> {

    override fun construct(): Any {
        // Kind 8 builds sets, every other kind builds maps.
        return when (kind) {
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

        // The cast reaches the backing Java class; a KClass that is not a
        // ClassBasedDeclarationContainer throws ClassCastException.
        val cls = (this as ClassBasedDeclarationContainer).jClass

        // Reference classes return unchanged; only primitives map to wrappers, e.g. the int class
        // of Int::class becomes Integer.
        if (!cls.isPrimitive)
            return cls

        return when (cls.name) {
            "int" -> Integer::class.java
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "char" -> Character::class.java
            "boolean" -> Boolean::class.javaObjectType
            "void" -> Void::class.java
            else -> cls
        }
    }

val KClass<*>.javaClass: Class<*>
    get() = (this as ClassBasedDeclarationContainer).jClass

fun AvailableSubscriptionInventory.filterByDuration(duration: SubscDuration): ArrayList<SubscriptionProduct> {

    return products.filter {

        it.matchesDuration(duration)
    } as ArrayList<SubscriptionProduct>
}

fun SubscriptionProduct.matchesDuration(duration: SubscDuration): Boolean {

    // A product matches only when its period equals the duration's period exactly.
    return duration.period == period
}

fun getFirstProviderEmail(u: FirebaseUser): String? {

    // A blank primary email falls back to the first provider with a non-blank email. A blank result
    // becomes null, never an empty string.
    var email: String? = u.email

    if (email.isNullOrBlank())
        email = u.providerData.firstOrNull { !it.email.isNullOrBlank() }?.email

    return if (email.isNullOrBlank()) null else email
}

/**
 * Throws an IllegalArgumentException with no message when false; true does nothing.
 */
fun checkArgument(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

fun checkNotNull(reference: Any?,
                  errorMessageTemplate: String?) {
    if (reference == null) {
        // The template is passed to the exception as is, without any formatting.
        throw NullPointerException(errorMessageTemplate)
    }
}

fun EditText.hasInputType(): Boolean {

    return inputType != InputType.TYPE_NULL
}

fun fromStatus(status: Status): ApiException {

    // A status that carries a resolution can be resolved by the user.
    if (status.hasResolution()) {
        return ResolvableApiException(status)
    }
    return ApiException(status)
}

fun <T> optionalFromBundle(bundle: Bundle?, key: String?): Optional<T> {

    if (bundle != null && bundle.containsKey(key)) {
        // The unchecked cast defers a type mismatch to where the caller uses the value; a key
        // stored with null still yields absent, since fromNullable maps null to absent.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        return Optional.fromNullable(bundle.get(key) as T?)
    }
    return Optional.absent()
}

fun checkCompositeDepth(depth: Int, facts: CompositeFoodFacts, ingredients: HashSet<Any?>) {

    // Starting at 0, twenty-five nested levels of detailed foods reach this limit and throw, with
    // the collected ids in the message.
    if (depth == 25) {
        throw ProgrammerMistakeException("Refusing to support composite foods that are with a " + depth
                + " levels deep structure. Current ingredients: " + ingredients)
    }
    for (food in facts.foods) {
        // Only detailed foods recurse, and the cast requires their facts to be composite; the
        // shared set only gathers ids for the message, so a cyclic composite recurses until the
        // depth limit throws.
        if (food.facts.isDetailed) {
            ingredients.add(food.id)
            checkCompositeDepth(depth + 1, food.facts as CompositeFoodFacts, ingredients)
        }
    }
}
