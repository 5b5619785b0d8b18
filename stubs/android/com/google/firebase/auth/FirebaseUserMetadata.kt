// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

/**
 * When the account was created and last signed in, in epoch millis.
 */
class FirebaseUserMetadata internal constructor(
    val lastSignInTimestamp: Long,
    val creationTimestamp: Long
)
