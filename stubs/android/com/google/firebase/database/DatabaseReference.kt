// Stand-in for the unserved Firebase Realtime Database library (com.google.firebase:firebase-database
// is not in the served repositories). It keeps only the members this project calls.
package com.google.firebase.database

/**
 * A path in the local [FirebaseDatabase].
 */
class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: String
) {
    /**
     * Hands the value stored at this path to [listener] once, at once, on the calling thread.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        listener.onDataChange(DataSnapshot(database.valueAt(path)))
    }

    /**
     * Single-value listeners are done once called and never kept, so there is nothing to remove.
     */
    fun removeEventListener(listener: ValueEventListener) {
    }
}
