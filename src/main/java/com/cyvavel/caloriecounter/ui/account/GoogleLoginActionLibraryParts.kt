package com.cyvavel.caloriecounter.ui.account

import app.signin.l_2

/**
 * Holds the library internals R8 merged into GoogleLoginAction (the body of
 * GoogleSignInClient.getSignInIntent); nothing calls them, kept out of the build.
 */
object GoogleLoginActionLibraryParts {
    fun signInIntent(client: GoogleSignInHolder) {
        val context = client.signInClient.applicationContext
        val mode = client.signInClient.a()
        // A mode of 0 is rejected with NullPointerException before any intent is built.
        if (mode == 0) throw NullPointerException()
        // Mode 3 yields the fallback intent and mode 4 the plain one; any other mode gets the
        // no-implementation action.
        val intent = when (mode - 1) {
            2 -> {
                val options = client.signInClient.apiOptions
                l_2.a.a("getFallbackSignInIntent()")
                l_2.a(context, options).apply {
                    action = "com.google.android.gms.auth.APPAUTH_SIGN_IN"
                }
            }
            3 -> {
                l_2.a(context, client.signInClient.apiOptions)
            }
            else -> {
                val options = client.signInClient.apiOptions
                l_2.a.a("getNoImplementationSignInIntent()")
                l_2.a(context, options).apply {
                    action = "com.google.android.gms.auth.NO_IMPL"
                }
            }
        }
    }
}
