package com.cyvavel.caloriecounter.ui.account

import android.view.View
import app.callbacks.ListenerAdapter

/**
 * The Google account's logout button: signs out of Google and logs out of the app
 * ([DeleteAccountAction]). The listener of [logoutButton] is a ListenerAdapter owned by the account
 * screen.
 */
class LogoutClickListener(private val logoutButton: AccountLogoutButton) : View.OnClickListener {
    override fun onClick(view: View) {
        DeleteAccountAction((logoutButton.logoutListener as ListenerAdapter).owner as AccountDisplayFragment)()
    }
}
