/*
 * Combines ValueSource with a two-key TwoArgFunction and adds refresh.
 */
package app.values

import app.functions.TwoArgFunction

interface DualKeyedStore<K, U, V> : ValueSource<V>, TwoArgFunction<K, U, V> {
    fun refresh()
}
