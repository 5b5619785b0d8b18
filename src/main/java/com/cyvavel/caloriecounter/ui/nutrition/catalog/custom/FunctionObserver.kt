/*
 * Wraps a function as a LiveData Observer whose equals and hashCode follow the wrapped function.
 * Two wrappers around the same function therefore compare equal, and so does any Observer that is
 * also a FunctionAdapter with an equal delegate.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit) :
    Observer<T>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        var equal = false
        if (other is Observer<*> && other is FunctionAdapter) {
            equal = function == other.functionDelegate
        }
        return equal
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = function.hashCode()

    override fun onChanged(t: T) = function(t)
}
