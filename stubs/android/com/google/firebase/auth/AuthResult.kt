// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

/**
 * The outcome of a successful sign-in.
 */
class AuthResult internal constructor(val user: FirebaseUser?)
