// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

/**
 * A Facebook access token to sign in with. (The real library builds it through
 * FacebookAuthProvider.getCredential; the project calls the constructor.)
 */
class FacebookAuthCredential(private val accessToken: String) : AuthCredential() {
    override val provider: String
        get() = "facebook.com"

    override val token: String?
        get() = accessToken
}
