/*
 * Shows a confirm or cancel dialog built from the confirm_dialog layout and reports the choice
 * through onConfirm. The confirm button goes through ActionClickListener's fallback branch, which
 * passes true; cancel passes false. Both buttons then dismiss. If onConfirm is still null when a
 * button is clicked, the dialog only closes. showDialog uses the class's simple name as the
 * fragment tag.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cyvavel.caloriecounter.R

class ConfirmDialogFragment : DialogFragment() {

    var onConfirm: ((Boolean) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layout = requireActivity().layoutInflater
            .inflate(R.layout.confirm_dialog, null).apply {
                // 3 is the confirm action of ActionClickListener
                findViewById<View>(R.id.confirm)
                    .setOnClickListener(
                        ActionClickListener(
                            this@ConfirmDialogFragment,
                            3
                        )
                    )
                findViewById<View>(R.id.cancel)
                    .setOnClickListener {
                        onConfirm?.invoke(false)
                        dismiss()
                    }
            }

        val b = AlertDialog.Builder(requireActivity()).apply {
            setView(layout)
        }.create()

        // A transparent window background lets only the inflated layout show, without the default
        // dialog frame behind it; window is non-null right after create().
        b
            .window!!
            .apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        return b
    }

    fun showDialog(fragmentManager: FragmentManager) {
        super.show(fragmentManager, this::class.java.simpleName)
    }

}
