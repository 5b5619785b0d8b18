/*
 * Shows a multi-step feedback dialog whose layout and buttons depend on the "view_type" argument,
 * with the "target" argument carried between steps. Moving to another step dismisses this instance
 * and shows a new one with the new view type on the same parent fragment manager. Sending ends by
 * replacing the dialog with a thank-you MessageDialogFragment.
 */
package com.cyvavel.caloriecounter.ui.rate

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.billing.MessageDialogFragment

/**
 * Displays a dialog that prompts the user to send his/her feedback.
 */
class SendFeedbackDialog : DialogFragment(), DialogInterface {
    /**
     * Assigned in onCreate, and SendClickListener launches its network work in this model's scope.
     */
    lateinit var feedbackViewModel: RateUsViewModel

    fun showBillingDialog() {
        // Read before dismiss so the manager is captured while this fragment is still attached.
        val parentFragmentManager = parentFragmentManager
        dismiss()
        val dialogFragment = MessageDialogFragment()
        val bundle = Bundle()
        bundle.putInt("header", R.string.thank_you_title)
        bundle.putInt("body", -1)
        dialogFragment.arguments = bundle
        dialogFragment.show(parentFragmentManager, MessageDialogFragment::class.java.simpleName)
    }

    /**
     * Cancelling goes to the underlying Dialog, which must exist at this point.
     */
    override fun cancel() = getDialog()!!.cancel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val displayMetrics = Resources.getSystem().displayMetrics
        val rect = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        val percent = 95f / 100f
        // Widens the window to 95% of the screen width, so 1080 px gives 1026 px, and lets the
        // height wrap its content.
        val dialogWidth = rect.width() * percent

        if (getDialog() != null && getDialog()!!.window != null)
            getDialog()!!.window!!.setLayout(dialogWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedbackViewModel = RateUsViewModel()
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // View types 0 and 1 each have their own layout, and every other value, including 2 and 3,
        // uses the step2 form. A missing key reads as 0.
        val view: View = when {
            requireArguments().getInt("view_type") == 0 -> {
                inflater.inflate(R.layout.view_send_feedback_step0, container)
            }
            requireArguments().getInt("view_type") == 1 -> {
                inflater.inflate(R.layout.view_send_feedback_step1, container)
            }
            else -> {
                inflater.inflate(R.layout.view_send_feedback_step2, container)
            }
        }
        // Set background
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In step 0, cancel reopens as type 1, no reopens as type 2, and yes just closes. In step
        // 1, cancel opens the target link. Every other type gets the send form.
        if (requireArguments().getInt("view_type") == 0) {
            view.findViewById<View>(R.id.cancel).setOnClickListener(ActionClickListener(this, 0))
            view.findViewById<View>(R.id.no).setOnClickListener { reopenWithViewType(2) }
            view.findViewById<View>(R.id.yes).setOnClickListener { dismiss() }
        } else if (requireArguments().getInt("view_type") == 1) {
            view.findViewById<View>(R.id.cancel).setOnClickListener(ActionClickListener(this, 1))
        } else {
            view.findViewById<View>(R.id.send_button).setOnClickListener(SendClickListener(view, this))
            val introTextView = view.findViewById<TextView>(R.id.intro)

            // Only type 2 gets the plain intro, and any other value shows the crash intro text.
            if (requireArguments().getInt("view_type") == 2) {
                introTextView.setText(R.string.feedback_intro_text)
            } else
                introTextView.setText(R.string.feedback_intro_text_crashed)
        }
    }

    /**
     * Replaces this dialog with a new one of the given view type, keeping the same "target", which
     * must be present.
     */
    internal fun reopenWithViewType(viewType: Int) {
        val parentFragmentManager = parentFragmentManager
        dismiss()
        val target = requireArguments().getString("target")!!
        val dialog = SendFeedbackDialog()
        val bundle = Bundle()
        bundle.putString("target", target)
        bundle.putInt("view_type", viewType)
        dialog.arguments = bundle
        dialog.showDialog(parentFragmentManager)
    }

    fun showDialog(manager: FragmentManager) {
        // Tags the transaction with the class's simple name.
        super.show(manager, SendFeedbackDialog::class.java.simpleName)
    }

    companion object
}
