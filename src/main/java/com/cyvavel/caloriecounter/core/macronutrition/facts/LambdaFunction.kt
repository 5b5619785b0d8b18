/*
 * Wraps a Kotlin lambda or an IntegerHolder so that it can be passed wherever a Guava Function is
 * required.
 */
package com.cyvavel.caloriecounter.core.macronutrition.facts

import androidx.health.connect.client.units.Mass
import com.google.common.base.Function
import holder.IntegerHolder

// Adapts the target to a Guava function; kind selects how the input is handled.
class LambdaFunction(val target: Any?, val kind: Int) : Function<Any?, Any?> {

    /**
     * Kinds 0 to 3 call target as a one-argument lambda. They cast the result to Double? for kind
     * 0 and to Mass? for kinds 1 to 3, so a result of another type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?): Any? {
        when (kind) {
            0 -> {
                val lambda = target as (Any?) -> Any?
                return lambda(input) as Double?
            }
            1 -> {
                val lambda = target as (Any?) -> Any?
                return lambda(input) as Mass?
            }
            2 -> {
                val lambda = target as (Any?) -> Any?
                return lambda(input) as Mass?
            }
            3 -> {
                val lambda = target as (Any?) -> Any?
                return lambda(input) as Mass?
            }
            else -> {
                // Any other kind needs target to be an IntegerHolder and input to be an Int or
                // null. It stores the input and returns the stored value.
                val holder = target as IntegerHolder
                holder.value = input as Int?
                return holder.value
            }
        }
    }
}
