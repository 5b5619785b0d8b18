/*
 * A zero-argument ValueSource with get for the value and reset.
 */
package app.values

import app.functions.ZeroArgFunction

interface ResettableValue<V> : ValueSource<V>, ZeroArgFunction<V> {
    fun get(): V
    fun reset()
}
