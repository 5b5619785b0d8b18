// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

/**
 * A Firebase ID token.
 */
class GetTokenResult internal constructor(val token: String?)
