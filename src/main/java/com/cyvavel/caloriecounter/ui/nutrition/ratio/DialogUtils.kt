/*
 * Builder records which buttons the dialog should have, and build() puts the message and both
 * flags into the fragment's arguments. onCreateDialog reads them back to make the AlertDialog.
 * Because the choices are kept in arguments, a recreated fragment shows the same message and
 * buttons.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.billing.BillingActivity

/**
 * Builds this screen's message dialogs: a message with an OK button and, when asked, a neutral
 * button that opens the subscriptions screen.
 */
object DialogUtils {
    fun builder(message: String) = Builder(message)

    class Builder(private val message: String) {
        // Both flags start false, so a dialog built without either call shows only the message,
        // with no buttons.
        private var positive = false
        private var neutral = false

        fun positiveButton() = apply { positive = true }

        fun neutralButton() = apply { neutral = true }

        fun build(): DialogFragment = MessageDialogFragment().apply {
            arguments = bundleOf("message" to message, "positive" to positive, "neutral" to neutral)
        }
    }

    class MessageDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = requireArguments()
            val builder = AlertDialog.Builder(requireContext()).setMessage(args.getString("message"))
            // With a null listener, OK only closes the dialog.
            if (args.getBoolean("positive")) builder.setPositiveButton(android.R.string.ok, null)
            if (args.getBoolean("neutral")) {
                builder.setNeutralButton(R.string.food_go_premium) { _, _ ->
                    BillingActivity.ActivityLauncher.start(requireContext())
                }
            }
            return builder.create()
        }
    }
}
