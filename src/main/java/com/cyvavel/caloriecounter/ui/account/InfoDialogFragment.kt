package com.cyvavel.caloriecounter.ui.account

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

/**
 * Implements DialogInterface itself so okListener receives this fragment, not the inner
 * AlertDialog, as its dialog argument.
 */
class InfoDialogFragment : DialogFragment(), View.OnClickListener, DialogInterface {
    var okListener: DialogInterface.OnClickListener? = null

    /**
     * Clicks from any other view are ignored.
     */
    override fun onClick(v: View) { when (v.id) {
        2131297257 -> dialog!!.dismiss()
        2131297256 -> {
            okListener?.onClick(this, -1)
        }
        else -> Unit
    } }

    /**
     * Uses an inflated layout instead of builder buttons, so button handling goes through onClick
     * above.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(2131493099, null)
        dialogView.findViewById<View>(2131297257).setOnClickListener(this)
        dialogView.findViewById<View>(2131297256).setOnClickListener(this)
        val text = dialogView.findViewById<TextView>(2131296456)
        // LinkMovementMethod makes links in this text clickable.
        text.movementMethod = LinkMovementMethod.getInstance()
        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(dialogView)
        val dialog = builder.create()
        // Replaces the window background so that the layout's own background is what shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        return dialog
    }

    /**
     * The DialogInterface cancel forwards to the created dialog.
     */
    override fun cancel() {
        dialog!!.cancel()
    }

    /**
     * The class simple name is the tag, so findFragmentByTag can locate this dialog.
     */
    fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, InfoDialogFragment::class.java.getSimpleName())
    }
}
