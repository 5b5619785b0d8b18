// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

/**
 * What a sign-in provider hands over to sign in with: [provider] is its id ("google.com",
 * "facebook.com"), [token] the provider's token.
 */
abstract class AuthCredential internal constructor() {
    abstract val provider: String

    internal abstract val token: String?
}
