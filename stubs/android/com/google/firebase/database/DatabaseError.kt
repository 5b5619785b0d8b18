// Stand-in for the unserved Firebase Realtime Database library (com.google.firebase:firebase-database
// is not in the served repositories). It keeps only the members this project calls.
package com.google.firebase.database

/**
 * Why a read was cancelled. The local database never cancels a read.
 */
class DatabaseError internal constructor(
    val code: Int,
    val message: String,
    val details: String
)
