// Stand-in for the unserved Firebase Realtime Database library (com.google.firebase:firebase-database
// is not in the served repositories). It keeps only the members this project calls.
package com.google.firebase.database

/**
 * The value read at a path; null when the path holds nothing.
 */
class DataSnapshot internal constructor(private val value: Any?) {

    /**
     * Like the real one, numbers convert to the number type asked for (a stored 0L reads as 0.0
     * when asked for Double); any other value must already be of [valueType].
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? {
        val stored = value ?: return null
        val converted: Any = if (stored is Number) {
            when (valueType as Class<*>) {
                java.lang.Double::class.java, java.lang.Double.TYPE -> stored.toDouble()
                java.lang.Float::class.java, java.lang.Float.TYPE -> stored.toFloat()
                java.lang.Long::class.java, java.lang.Long.TYPE -> stored.toLong()
                java.lang.Integer::class.java, java.lang.Integer.TYPE -> stored.toInt()
                else -> stored
            }
        } else {
            stored
        }
        return if (valueType.isPrimitive) converted as T else valueType.cast(converted)
    }
}
