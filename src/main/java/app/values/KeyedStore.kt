/*
 * A single-key ValueSource, callable as OneArgFunction, with keyed get and clear.
 */
package app.values

import app.functions.OneArgFunction

interface KeyedStore<T, V> : ValueSource<V>, OneArgFunction<T, V> {
    fun get(key: T): V
    fun clear()
}
