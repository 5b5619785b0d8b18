/*
 * Signs the user out of the account's social provider and then runs the logout button's own
 * logout. A companion suspend function deletes the account on the backend and then runs a
 * callback.
 */
package com.cyvavel.caloriecounter.ui.account

import account.AccountInfo
import android.content.Context
import app.callbacks2.MultiTaskHandler

import com.facebook.login.LoginManager
import com.cyvavel.caloriecounter.core.backend.account.AccountApi
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider

internal class DeleteAccountAction(private val fragment: AccountDisplayFragment) : () -> Any {
    override fun invoke(): Any {
        val logout = fragment.logoutButton
        // The account is set by the fragment's accountState observer; if none has been set yet,
        // this line throws.
        val accountInfo = logout.account!!

        if (SocialAccountProvider.FACEBOOK == accountInfo.provider) {
            LoginManager.getInstance().logOut()
        } else if (SocialAccountProvider.GOOGLE == accountInfo.provider) {
            val googleClient = logout.googleClient!!
            // The Google sign-out finishes asynchronously; the logout below runs without waiting
            // for it.
            googleClient.signInClient.signOut()
                .addOnCompleteListener(MultiTaskHandler(20))
        }

        logout.logout()
        return Unit
    }

    companion object {
        /**
         * Must be called from a coroutine. A null account throws before any backend call, and the
         * callback runs only if deleteAccount returns without throwing.
         */
        suspend fun deleteAccount(context: Context, account: AccountInfo?, callback: () -> Unit) {
            // Deletes the account on the backend, then runs the callback
            AccountApi.deleteAccount(context, account!!.id)
            callback()
        }
    }
}
