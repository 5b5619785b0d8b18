/*
 * Asks the user to confirm sign-out, with confirm and cancel buttons both routed to this
 * fragment's onClick. The owner sets onConfirm to act on confirmation and onDismissed to learn
 * when the dialog closes.
 */
package com.cyvavel.caloriecounter.ui.account

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.cyvavel.caloriecounter.R

class ConfirmDialogFragment : DialogFragment(), DialogInterface.OnClickListener {
    var onDismissed: (() -> Unit)? = null
    var onConfirm: ((DialogFragment) -> Unit)? = null

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the positive button reaches onConfirm; cancel just lets the dialog close.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onConfirm?.invoke(this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.sign_out)
            .setMessage(R.string.confirm_sign_out)
            .setPositiveButton(R.string.dialog_confirm, this)
            .setNegativeButton(R.string.dialog_cancel, this)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal on every close, whether or not the user confirmed.
        onDismissed?.invoke()
    }
}
