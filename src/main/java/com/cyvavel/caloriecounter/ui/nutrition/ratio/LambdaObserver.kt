/*
 * Adapts a Kotlin lambda to a LiveData Observer, forwarding each value to it and comparing
 * observers by the wrapped function.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio

import androidx.lifecycle.Observer

internal class LambdaObserver<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    // Observers wrapping the same function are equal
    override fun equals(other: Any?): Boolean {
        if (other is LambdaObserver<*>) {
           return other.function == this.function
        }

        return false
    }

    /**
     * Hashes the wrapped function so that it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
