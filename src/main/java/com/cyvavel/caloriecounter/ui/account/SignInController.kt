/*
 * Groups the Firebase auth listener, a Google sign-in holder assigned after construction and a
 * login-complete callback.
 */
package com.cyvavel.caloriecounter.ui.account

import com.google.android.gms.common.SignInButton

class SignInController(
    val authListener: FirebaseAuthListener,
    button: SignInButton,
) {
    var helper: GoogleSignInHolder? = null
    var onLoginComplete: (() -> Unit)? = null

    init {
        button.setSize(1)
    }
}
