/*
 * Declares one contract, supplying a String label; no member uses T.
 */
package app.values

interface Labeled<out T> {
    fun getLabel(): String
}
