package com.cyvavel.caloriecounter.ui.account

class GoogleLoginAction(
    private val client: GoogleSignInHolder,
    private val owner: AccountLoginFragment
) : Function0<Unit> {

    override fun invoke() {
        // An intent for the predefined Google sign-in UI.
        val intent = client.signInClient.signInIntent

        // The result comes back to the owner fragment under request code 3141.
        owner.startActivityForResult(intent, 3141)
    }
}
