/*
 * Passes each login action it receives to the owning fragment's handleLoginPrerequisites.
 */
package com.cyvavel.caloriecounter.ui.account

class FacebookLoginHandler(
    private val owner: AccountLoginFragment
) : Function1<Function0<Unit>, Unit> {

    override fun invoke(loginAction: Function0<Unit>) {
        owner.handleLoginPrerequisites(loginAction)
    }
}
