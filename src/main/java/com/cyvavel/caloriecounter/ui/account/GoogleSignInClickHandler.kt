/*
 * Wraps the received sign-in holder in a GoogleLoginAction and hands that to the fragment's
 * handleLoginPrerequisites.
 */
package com.cyvavel.caloriecounter.ui.account

class GoogleSignInClickHandler(
    private val owner: AccountLoginFragment
) : Function1<GoogleSignInHolder, Unit> {

    override fun invoke(client: GoogleSignInHolder) {
        val googleLogin = GoogleLoginAction(client, owner)
        owner.handleLoginPrerequisites(googleLogin)
    }
}
