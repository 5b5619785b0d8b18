package app.callbacks3

import android.app.Activity
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.ui.date.DateFragment
import com.cyvavel.caloriecounter.ui.date.DateHeaderView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.SearchCatalogFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.ShareUserAdapter
import androidx.activity.result.ActivityResultCallback
import prompt.TutorialPrompt
import util.either.DateSelectionTracker
import app.internal.h
import org.joda.time.DateTime

/**
 * Implements many single-method callbacks in one class. Each method casts target to its own type,
 * so an instance only works for callbacks that match what target holds. kind is read only in
 * invoke and then, library internals that are kept, with the others R8 merged in, in
 * CallbackAdapterLibraryParts.
 */
class CallbackAdapter(val target: Any?, val kind: Int) : TutorialPrompt.StateListener, ShareUserAdapter.OnUserClickListener, DateHeaderView.DateChangeListener, ActivityResultCallback<Any?> {

    override fun onDateSelected(date: DateTime) {
        val fragment = target as DateFragment
        // Throws NullPointerException if dateProvider is unset, before any selection state
        // changes.
        fragment.dateProvider!!
        // The shared selection is updated before the fragment redraws, so both show the same date.
        DateSelectionTracker.selectedDate = date
        fragment.updateTodayMenuItem(date)
        fragment.onDateSelected(date)
    }

    override fun onActivityResult(result: Any?) {
        // A null result is ignored, and no chooser is shown.
        val selectedFood = result as Food?
        val currentActivity = target as SearchCatalogFragment

        if (selectedFood != null) {
            currentActivity.showIngredientChooser(selectedFood)
        }
    }

    override fun onStateChanged(state: Int) {
        // Only states accepted by h.isPromptDone mark the tutorial as finished. Other states do nothing.
        if (h.isPromptDone(state)) {
            val activity = target as Activity
            val prefs = TutorialPreferences.getPreferences(activity)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putBoolean("isHomeUIExplained", true).apply()

            getAnalytics(activity).logTimedEvent("TUTORIAL_FINISH_HOME_NAVIGATION")
        }
    }
}
