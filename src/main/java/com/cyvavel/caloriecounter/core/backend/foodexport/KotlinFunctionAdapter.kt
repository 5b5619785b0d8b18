/*
 * Bridges an untyped Kotlin lambda to Guava's Function interface, and checks each result with a
 * cast before returning it.
 */
package com.cyvavel.caloriecounter.core.backend.foodexport

import androidx.health.connect.client.units.Mass
import com.google.common.base.Function
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight

// Wraps a Kotlin function as a Guava Function; kind selects the expected result type.
class KotlinFunctionAdapter(private val kind: Int, private val mapper: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        // Kinds 0 and 4 cast to String?, kinds 1 to 3 cast to Mass?, and any other kind casts to
        // Weight?; a mismatched result throws ClassCastException, while null passes every cast.
        return when (kind) {
            0 -> mapper.invoke(input) as String?
            1 -> mapper.invoke(input) as Mass?
            2 -> mapper.invoke(input) as Mass?
            3 -> mapper.invoke(input) as Mass?
            4 -> mapper.invoke(input) as String?
            else -> mapper.invoke(input) as Weight?
        }
    }
}
