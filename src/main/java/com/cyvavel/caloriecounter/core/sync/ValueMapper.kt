/*
 * Adapts a Kotlin lambda to Guava's Function and casts its result by kind: kinds 0 and 1 must
 * produce a Mass, and any other kind a String. A null or mismatched result throws at the cast.
 */
package com.cyvavel.caloriecounter.core.sync

import androidx.health.connect.client.units.Mass

class ValueMapper(private val kind: Int, private val transform: (Any?) -> Any?) : com.google.common.base.Function<Any?, Any?> {
    override fun apply(original: Any?): Any {
        return when (kind) {
            0 ->
                transform.invoke(original) as Mass
            
            1 ->
                transform.invoke(original) as Mass
            
            else ->
                transform.invoke(original) as String
        }
    }
}
