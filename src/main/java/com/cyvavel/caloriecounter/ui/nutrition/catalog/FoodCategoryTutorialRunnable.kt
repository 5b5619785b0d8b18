/*
 * Shows a rectangular tap-target tutorial over one list item, found by its position in the layout
 * manager, and records the result on the fragment. It logs a timed analytics event first. It then
 * builds a TutorialPrompt with title, message, rectangle background and focal, and a state
 * listener. Any failure while building or showing is logged as a warning. The fragment's
 * subscription then ends up holding the shown prompt, or null.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ListenerAdapter
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import prompt.TutorialPrompt
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal

class FoodCategoryTutorialRunnable(
    private val layoutManager: RecyclerView.LayoutManager,
    private val itemPosition: Int,
    private val fragment: FoodTypeFragment
) : Runnable {
    override fun run() {
        // findViewByPosition returns null when the item at itemPosition is not currently laid out,
        // and that null is passed on as the target.
        val v = layoutManager.findViewByPosition(itemPosition)
        var tutorial: MaterialTapTargetPrompt?
        try {
            val resources = fragment.resources
            // The begin event is logged before the prompt is built, so it is recorded even when
            // showing fails below.
            getAnalytics(fragment.requireContext()).logTimedEvent("TUTORIAL_BEGIN_CUSTOM_FOOD_CATEGORY")
            val builder = TutorialPrompt.Builder(fragment)
            builder.setTarget(v)
            builder.setPrimaryText(R.string.tutorial_food_category_title)
            builder.secondaryText = resources.getString(R.string.tutorial_food_category_msg)
            builder.background = RectanglePromptBackground()
            builder.focal = RectanglePromptFocal()
            builder.stateListener = ListenerAdapter(fragment, 13)
            tutorial = builder.show()
        } catch (e: Exception) {
            Logger.warn(
                CatalogUtils::class.java,
                "FoodCategoryTutorial failed to be shown to the user", e
            )
            tutorial = null
        }

        // Always assigned, so after a failure the fragment's previous subscription is replaced
        // with null.
        fragment.subscription = tutorial
    }
}
