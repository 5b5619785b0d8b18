// Stand-in for the unserved Firebase Realtime Database library (com.google.firebase:firebase-database
// is not in the served repositories). It keeps only the members this project calls.
package com.google.firebase.database

/**
 * Receives the value read at a [DatabaseReference].
 */
interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
