/*
 * Records the end of a home tutorial prompt. Step 0 stores the main FAB button flag; any other
 * step stores the food-record button flag. Each also logs a timed analytics event. These are the
 * same flag keys that HomeFabMenu and HomeViewModel check to decide which tutorial to show next.
 */
package com.cyvavel.caloriecounter.ui.date.home

import androidx.fragment.app.FragmentActivity
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import prompt.TutorialPrompt

internal class HomeTutorialFinishListener(private val host: FragmentActivity, private val tutorialStep: Int) : TutorialPrompt.StateListener {
    override fun onStateChanged(value: Int) {
        when (tutorialStep) {
            0 -> {
                // The flag is stored and the event logged only when h.isPromptDone accepts the new state.
                // Other states change nothing.
                if (app.internal.h.isPromptDone(value)) {
                    TutorialPreferences.getPreferences(host).edit()
                        .putBoolean("isHomeFabMainButtonExplained", true).apply()
                    getAnalytics(host).logTimedEvent("TUTORIAL_FINISH_HOME_BUTTON")
                }
            }
            else -> {
                // Any tutorialStep other than 0, such as 1, takes this branch.
                if (app.internal.h.isPromptDone(value)) {
                    TutorialPreferences.getPreferences(host).edit()
                        .putBoolean("isHomeFabFoodButtonExplained", true).apply()
                    getAnalytics(host).logTimedEvent(
                        "TUTORIAL_FINISH_HOME_FOOD_RECORD_BUTTON"
                    )
                }
            }
        }
    }
}
