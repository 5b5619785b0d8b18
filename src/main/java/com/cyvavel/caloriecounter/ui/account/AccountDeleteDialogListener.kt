package com.cyvavel.caloriecounter.ui.account

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * The delete-account dialog's buttons: "remove" deletes the account on the backend and then signs
 * out ([DeleteAccountAction]); "cancel" only closes the dialog.
 */
class AccountDeleteDialogListener(private val fragment: AccountDisplayFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        val context = fragment.requireContext()
        val account = fragment.logoutButton.account
        fragment.lifecycleScope.launch {
            DeleteAccountAction.deleteAccount(context, account) { DeleteAccountAction(fragment)() }
        }
    }
}
