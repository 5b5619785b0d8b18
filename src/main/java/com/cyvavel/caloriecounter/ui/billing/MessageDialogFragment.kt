/*
 * Shows a message dialog whose header and optional body are string resources passed in the
 * fragment's arguments. onCreate must read those arguments before onCreateDialog uses the two
 * resource fields. The dialog wraps a custom layout, and its close button dismisses it. Every
 * dismissal then runs dismissCallback if one is set.
 */
package com.cyvavel.caloriecounter.ui.billing

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cyvavel.caloriecounter.R

class MessageDialogFragment : DialogFragment(), View.OnClickListener {
    private var headerRes = 0
    private var bodyRes = 0
    var dismissCallback: (() -> Unit)? = null

    override fun onClick(view: View) {
        dialog!!.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if the fragment was created without an arguments bundle, and
        // getInt yields 0 for a missing key.
        requireArguments().also {
            headerRes = it.getInt(HEADER_KEY)
            bodyRes = it.getInt(BODY_KEY)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val contentView: View = inflater.inflate(R.layout.message_dialog_fragment, null)

        contentView.findViewById<TextView>(R.id.header).setText(headerRes)
        // A body id of -1 means no body, so the body view keeps whatever text the layout gives it.
        if (bodyRes != -1) {
            contentView.findViewById<TextView>(R.id.body).setText(bodyRes)
        }
        val closeButton = contentView.findViewById<View>(R.id.close_button)
        closeButton.setOnClickListener(this)

        val builder = AlertDialog.Builder(requireActivity())
            .setView(contentView)
        val dialog = builder.create()
        val window = dialog.window!!
        // With a transparent window background, only the inflated layout's own background shows
        // around the content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismissal, whether from the close button or otherwise, after the
        // superclass has handled it.
        dismissCallback?.invoke()
    }

    companion object {
        private const val HEADER_KEY = "header"
        private const val BODY_KEY = "body"
    }
}
