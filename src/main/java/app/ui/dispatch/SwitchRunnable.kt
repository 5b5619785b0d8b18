/*
 * Shows one of two tap-target tutorial prompts when run, picked by kind: a home navigation prompt
 * anchored on the toolbar, or a diary prompt anchored on the second consumption row. Each branch
 * logs a timed analytics event, builds a TutorialBuilder from string, dimension and drawable
 * resources, and sets a state listener before calling show last. Per branch, the target is cast to
 * an Activity or a ConsumptionDiaryFragment, so a mismatched target and kind throws
 * ClassCastException.
 */
package app.ui.dispatch

import com.cyvavel.caloriecounter.R
import app.callbacks3.CallbackAdapter
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground
import app.helpers.ContextWrapperHelper
import prompt.TutorialPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal
import textstate.TextStateHelper
import app.shape.TutorialBuilder
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment

class SwitchRunnable(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        // Kind 11 is the home navigation tutorial; any other value, negative included, runs the
        // diary tutorial branch.
        when (kind) {
            11 -> {
                val activity = target as android.app.Activity
                getAnalytics(activity).logTimedEvent("TUTORIAL_BEGIN_HOME_NAVIGATION")
                val builder: TutorialBuilder = TutorialPrompt.ActivityTutorialBuilder(activity)
                builder.setPrimaryText(R.string.tutorial_home_navigation_title)
                builder.secondaryText = builder.resourceFinder.getString(R.string.tutorial_home_navigation_text)
                builder.focalPadding = builder.resourceFinder.getResources().getDimension(R.dimen.tutorial_focal_padding)
                builder.textStateHelper = TextStateHelper()
                builder.maxTextWidth = builder.resourceFinder.getResources().getDimension(R.dimen.tutorial_max_text_width)
                builder.icon = builder.resourceFinder.getDrawable(R.drawable.ic_tutorial_navigation)
                val toolbarView: View = activity.findViewById(R.id.toolbar)
                // The prompt is anchored on the toolbar's child at index 1, and getChildAt returns
                // null if the toolbar has fewer than two children.
                val root = (toolbarView as androidx.appcompat.widget.Toolbar).getChildAt(1)
                builder.setTarget(root)
                // CallbackAdapter with code 11 receives the prompt's state changes, and this cast
                // throws if the activity is not a FragmentActivity.
                builder.stateListener = CallbackAdapter(activity as FragmentActivity, 11)
                builder.show()
            }
            else -> {
                val fragment = target as ConsumptionDiaryFragment
                if (fragment.recyclerView != null) {
                    val adapter = fragment.adapter
                    // At least two consumptions are needed because the prompt points at position
                    // 1, the second row; with one or none, nothing is logged or shown.
                    if (adapter != null && adapter.dailyNutrients.consumptions.size >= 2) {
                        val lm = fragment.recyclerView!!.layoutManager
                        if (lm != null) {
                            // findViewByPosition returns null when row 1 is not laid out, and that
                            // null still goes to setTarget.
                            val view = lm.findViewByPosition(1)
                            // Any exception from logging, building or showing the prompt is logged
                            // as a warning rather than leaving run.
                            try {
                                val ctx = fragment.getContext()
                                // A fragment with no context skips the tutorial without logging
                                // anything.
                                if (ctx != null) {
                                    getAnalytics(ctx).logTimedEvent("TUTORIAL_BEGIN_FOOD_HISTORY_SLIDING_OPTIONS")
                                    val builder: TutorialBuilder = TutorialPrompt.ActivityTutorialBuilder(fragment)
                                    builder.setTarget(view)
                                    builder.setPrimaryText(R.string.tutorial_diary_options_title)
                                    builder.secondaryText = builder.resourceFinder.getString(R.string.tutorial_diary_options_text)
                                    // Rectangular background and focal shapes are set here, while
                                    // the home prompt sets neither.
                                    builder.background = RectanglePromptBackground()
                                    builder.shadow = RectanglePromptFocal()
                                    builder.stateListener = ContextWrapperHelper(ctx)
                                    builder.show()
                                }
                            } catch (e: Exception) {
                                com.cyvavel.caloriecounter.core.utils.logging.Logger.warn(
                                    ConsumptionDiaryFragment::class.java,
                                    "FoodHistoryTutorial failed to be shown to the user",
                                    e
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
