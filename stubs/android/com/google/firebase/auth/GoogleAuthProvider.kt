// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

/**
 * Makes a credential from a Google sign-in result, for the login screen.
 */
object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential =
        GoogleAuthCredential(idToken, accessToken)

    private class GoogleAuthCredential(
        private val idToken: String?,
        private val accessToken: String?
    ) : AuthCredential() {
        override val provider: String
            get() = "google.com"

        override val token: String?
            get() = idToken ?: accessToken
    }
}
