/*
 * Sends the text typed into the feedback dialog when its send button is tapped. View type 2 posts
 * the comment on the IO dispatcher and goes straight to the thank-you dialog. View type 3 shows a
 * busy bar, then builds an issue report from the user's identity, recent logs and the diary
 * database path, sends it, and shows the same dialog. All background work runs in the dialog's
 * RateUsViewModel scope.
 */
package com.cyvavel.caloriecounter.ui.rate

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.viewModelScope

import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.feedback.FeedbackApi
import com.cyvavel.caloriecounter.core.backend.feedback.IssueReport
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.logging.LogDispatcher
import com.cyvavel.caloriecounter.core.utils.logging.Logger

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SendClickListener(private val view: View, private val dialog: SendFeedbackDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val comments = view.findViewById<TextView>(R.id.comments).text.toString().trim()

        // Blank or whitespace-only input is ignored, so tapping send then does nothing.
        if (comments.isNotEmpty()) {
            when {
                dialog.requireArguments().getInt("view_type") == 2 -> {
                    val context = dialog.requireContext()
                    dialog.feedbackViewModel.viewModelScope.launch(Dispatchers.IO) {
                        FeedbackApi.sendFeedback(context, comments)
                    }
                    // Shown without waiting for the launched send to finish.
                    dialog.showBillingDialog()
                }
                dialog.requireArguments().getInt("view_type") == 3 -> {
                    //show busy view instead of content comments_busy_bar
                    dialog.requireView().findViewById<ProgressBar>(R.id.comments_busy_bar).visibility = View.VISIBLE
                    dialog.requireView().findViewById<TextView>(R.id.comments).visibility = View.INVISIBLE
                    dialog.requireView().findViewById<TextView>(R.id.feedback_title).visibility = View.INVISIBLE
                    // Disabling the button stops a second tap from starting another report while
                    // one is being built.
                    dialog.requireView().findViewById<Button>(R.id.send_button).isEnabled = false
                    val context = dialog.requireContext()
                    dialog.feedbackViewModel.viewModelScope.launch(Dispatchers.IO) {
                        val accountInfo = CalorieApplication.getInstance(context).getUserPreferences().getProfile()
                        // Prefers the logging backend's tag, then the profile id if the user is
                        // logged in, else "unknownId". For example, no tag and a logged-out user
                        // give "unknownId".
                        val crashReportingIdentifier = Logger.backend.tag ?: (if(accountInfo.isLoggedIn) accountInfo.id else "unknownId")
                        val userNickname = if (accountInfo.isLoggedIn) accountInfo.name else "UnknownName"
                        val backend = Logger.backend
                        // Pending Crashlytics reports are flushed only when the backend is a
                        // LogDispatcher.
                        if (backend is LogDispatcher) {
                            FirebaseCrashlytics.getInstance().sendUnsentReports()
                        }
                        // Collects the recent log entries from Logger for the report.
                        val logs = Logger.recentEntries.dequeAll()
                        val databasePath = context.getDatabasePath("diary.db")
                        val report = IssueReport(crashReportingIdentifier, userNickname, Date(), comments, databasePath, logs)
                        FeedbackApi.sendIssueReport(context, report)
                        dialog.showBillingDialog()
                    }
                }
                else -> throw ProgrammerMistakeException(
                        "Send feedback dialog was started with an unclear action: ${dialog.requireArguments().getInt("view_type")}, target: ${dialog.requireArguments().getString("target")!!})")
            }
        }
    }
}
