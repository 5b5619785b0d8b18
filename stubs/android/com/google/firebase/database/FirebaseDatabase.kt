// Stand-in for the unserved Firebase Realtime Database library (com.google.firebase:firebase-database
// is not in the served repositories). It keeps only the members this project calls and answers from
// memory on this device.
package com.google.firebase.database

import java.util.concurrent.ConcurrentHashMap

/**
 * A local, in-memory database. It holds `.info/serverTimeOffset` = 0: with no Firebase server to
 * ask, this device's clock counts as server time. Every other path holds no value.
 */
class FirebaseDatabase private constructor() {

    private val values = ConcurrentHashMap<String, Any>(mapOf(".info/serverTimeOffset" to 0L))

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path.trim('/'))

    internal fun valueAt(path: String): Any? = values[path]

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
