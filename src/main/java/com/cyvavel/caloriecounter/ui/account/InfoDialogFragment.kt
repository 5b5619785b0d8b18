/*
 * Shows a login consent dialog from a custom layout whose cancel and OK views send their clicks to
 * this fragment. OK reports to okListener and passes this fragment as the DialogInterface, which
 * is why the class implements that interface and forwards cancel to the underlying dialog.
 */
package com.cyvavel.caloriecounter.ui.account

import com.cyvavel.caloriecounter.R
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class InfoDialogFragment : DialogFragment(), View.OnClickListener, DialogInterface {
    var okListener: DialogInterface.OnClickListener? = null

    override fun onClick(v: View) { when (v.id) {
        R.id.login_consent_cancel -> dialog!!.dismiss()
        R.id.login_consent_ok -> {
            // -1 is the value of DialogInterface.BUTTON_POSITIVE, so a listener can treat OK as a
            // positive press. The dialog stays open unless the listener closes it.
            okListener?.onClick(this, -1)
        }
        else -> Unit
    } }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_login_consent, null)
        dialogView.findViewById<View>(R.id.login_consent_cancel).setOnClickListener(this)
        dialogView.findViewById<View>(R.id.login_consent_ok).setOnClickListener(this)
        val text = dialogView.findViewById<TextView>(R.id.login_consent_text)
        // Makes links inside the consent text respond to taps.
        text.movementMethod = LinkMovementMethod.getInstance()
        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(dialogView)
        val dialog = builder.create()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        return dialog
    }

    /**
     * Throws if called before the dialog has been created, because dialog is null then.
     */
    override fun cancel() {
        dialog!!.cancel()
    }

    fun show(fragmentManager: FragmentManager) {
        // The fragment's simple class name is used as its tag.
        super.show(fragmentManager, InfoDialogFragment::class.java.getSimpleName())
    }
}
