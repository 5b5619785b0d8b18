package com.cyvavel.caloriecounter.ui.account

import app.signin.l_2

class GoogleLoginAction(
    private val client: GoogleSignInHolder,
    private val owner: AccountLoginFragment
) : Function0<Unit> {

    override fun invoke() {
        // An intent for the predefined Google sign-in UI.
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

        // The result comes back to the owner fragment under request code 3141.
        owner.startActivityForResult(intent, 3141)
    }
}
