/*
 * Reacts to tutorial prompt state changes. When isPromptDone accepts the state, it marks the food
 * add-button tutorial as explained in the tutorial preferences and logs its finish event. It also
 * logs overall completion if every tutorial is now reported as explained.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import androidx.fragment.app.FragmentActivity
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import prompt.TutorialPrompt

class TutorialFinishListener(private val context: FragmentActivity) : TutorialPrompt.StateListener {
    override fun onStateChanged(state: Int) {
        if (app.internal.h.isPromptDone(state)) {
            // Every accepted state change repeats this write and the events below.
            TutorialPreferences.getPreferences(context).edit()
                .putBoolean("isFoodRecipesAddButtonExplained", true)
                .apply()
            getAnalytics(context).logTimedEvent("TUTORIAL_FINISH_CUSTOM_FOOD_ADD_BUTTON")
            // Checked after this tutorial's flag is stored, so this tutorial can be the one that
            // completes the set.
            if (TutorialPreferences.areTutorialsExplained(context)) {
                getAnalytics(context).logTimedEvent("tutorial_complete")
            }
        }
    }
}
