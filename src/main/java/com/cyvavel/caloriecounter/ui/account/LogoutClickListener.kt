package com.cyvavel.caloriecounter.ui.account

import android.view.View

/**
 * The Google account's logout button: signs out of Google and logs out of the app
 * ([DeleteAccountAction]). The listener of [logoutButton] is the account screen.
 */
class LogoutClickListener(private val logoutButton: AccountLogoutButton) : View.OnClickListener {
    override fun onClick(view: View) {
        DeleteAccountAction(logoutButton.logoutListener as AccountDisplayFragment)()
    }
}
