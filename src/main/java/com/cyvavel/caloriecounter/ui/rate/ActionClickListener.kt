/*
 * Handles taps on the feedback dialog's cancel buttons. Kind 0 replaces the dialog with its view
 * type 1 step, and any other kind opens the dialog's "target" argument as a link.
 */
package com.cyvavel.caloriecounter.ui.rate

import android.content.Intent
import android.net.Uri
import android.view.View

internal class ActionClickListener(private val dialog: SendFeedbackDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Reopen the dialog with view type 1
                dialog.reopenWithViewType(1)
            }
            else -> {
                // Open the target link
                val packageName = dialog.requireArguments().getString("target")!!
                // Throws if the "target" argument is missing, and the dialog is dismissed only
                // after the activity starts.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(packageName))
                dialog.requireContext().startActivity(intent)
                dialog.dismiss()
            }
        }
    }
}
