/*
 * A ValueSource is a HomeAdLoader of the same V, with no added members.
 */
package app.values

interface ValueSource<V> : HomeAdLoader<V>
