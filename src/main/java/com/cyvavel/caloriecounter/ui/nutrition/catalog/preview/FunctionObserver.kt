/*
 * Wraps a lambda as a LiveData Observer whose equality and hash come from the lambda, so two
 * wrappers of the same function compare equal and either can stand for the other.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        var isEqual = false
        if (other is Observer<*> && other is FunctionAdapter) {
            isEqual = function == other.functionDelegate
        }
        return isEqual
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
