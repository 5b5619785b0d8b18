package com.cyvavel.caloriecounter.ui.account

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.utils.http.HttpException
import kotlinx.coroutines.launch

/**
 * The delete-account dialog's buttons: "remove" deletes the account on the backend and then signs
 * out ([DeleteAccountAction]), and a failed delete shows a toast and stays signed in; "cancel" only
 * closes the dialog.
 */
class AccountDeleteDialogListener(private val fragment: AccountDisplayFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        val context = fragment.requireContext()
        val account = fragment.logoutButton.account
        fragment.lifecycleScope.launch {
            try {
                DeleteAccountAction.deleteAccount(context, account) { DeleteAccountAction(fragment)() }
            } catch (e: HttpException) {
                HelperUtils.showToast(context, R.string.error_service_unavailable)
            }
        }
    }
}
