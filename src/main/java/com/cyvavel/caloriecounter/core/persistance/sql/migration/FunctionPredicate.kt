/*
 * Adapts a OneArgFunction to Predicate by casting its result to Boolean, so any other result
 * throws.
 */
package com.cyvavel.caloriecounter.core.persistance.sql.migration

import app.functions.OneArgFunction
import java.util.function.Predicate

class FunctionPredicate(private val function: OneArgFunction<Any?, Any?>) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return function.invoke(t) as Boolean
    }
}
