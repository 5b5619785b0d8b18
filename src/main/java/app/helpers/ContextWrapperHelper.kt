package app.helpers

import android.content.Context
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import prompt.TutorialPrompt

/**
 * Ends the diary's row-options tutorial: once the prompt is done with, marks it explained and logs
 * the finish.
 */
class ContextWrapperHelper(private val context: Context) : TutorialPrompt.StateListener {
    override fun onStateChanged(state: Int) {
        if (app.internal.h.isPromptDone(state)) {
            TutorialPreferences.getPreferences(context).edit()
                .putBoolean("isHistoryAdditionalOptionsExplained", true).apply()
            getAnalytics(context).logTimedEvent("TUTORIAL_FINISH_FOOD_HISTORY_SLIDING_OPTIONS")
        }
    }
}
