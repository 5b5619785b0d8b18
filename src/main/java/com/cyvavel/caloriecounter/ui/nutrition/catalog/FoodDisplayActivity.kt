/*
 * Hosts one of four nutrition-preview fragments for a single food. Router packs the food and a
 * numeric view type into an intent. onCreate maps that view type to a fragment, hands it the whole
 * argument bundle and shows it. onSaveInstanceState keeps the two routing keys, so the same check
 * passes after recreation.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import app.util.AppUtils
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.FoodDisplayFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.IngredientChooseFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.SharedFoodDisplayFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.UpdateConsumptionFragment

/**
 * Wrapper for the view that is displaying nutrition facts.
 */
class FoodDisplayActivity : LocalizedActivity() {
    companion object {
        const val DEFAULT_ZERO = 0
    }

    object Router {
        fun createIntent(
            context: Context,
            food: Consumable,
            viewType: Int
        ): Intent {
            return Intent(context, FoodDisplayActivity::class.java)
                .putExtra("nutrition", food)
                .putExtra("view_type", viewType)
        }

        /**
         * Caller extras are copied in after the food and view type, so an extras bundle that holds
         * the same keys replaces them.
         */
        fun start(context: Context, food: Consumable, viewType: Int, extras: Bundle?) {
            val intent = createIntent(context, food, viewType)
            extras?.let { intent.putExtras(it) }

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_display)
        AppUtils.initToolbar(this)

        // Saved state takes priority over the intent, and with neither present the !! throws.
        // Bundle.getInt returns 0 for a missing view_type, and 0 selects FoodDisplayFragment.
        val args = savedInstanceState ?: intent.extras!!
        if (args.containsKey("nutrition")) {
            val createView: Fragment = when (args.getInt("view_type")) {
                0 -> FoodDisplayFragment()
                1 -> UpdateConsumptionFragment()
                2 -> SharedFoodDisplayFragment()
                3 -> IngredientChooseFragment()
                else -> {
                    throw ProgrammerMistakeException(
                        "An unknown Food Display Fragmet View type was requested " +
                            args.getInt("view_type")
                    )
                }
            }
            // The fragment receives the whole bundle, so any extras passed to Router.start reach
            // it as arguments.
            createView.arguments = args
            if (savedInstanceState == null) supportFragmentManager.commit {
                replace(R.id.content_frame, createView)
            }
        } else throw ProgrammerMistakeException(
            "Trying to route to a unknown food display view! Please check what data is passed in to the router.",
            0
        )

    }

    /**
     * Only these two keys are kept; after recreation onCreate reads them only to check the view
     * type, as the restored fragment keeps its own arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This reads the intent, not the previous saved state, so a launch without extras makes
        // the !! throw here as well.
        val args = intent.extras!!
        if (args.containsKey("nutrition")) {
            outState.apply {
                putParcelable("nutrition", args.getParcelable("nutrition"))
                putInt("view_type", args.getInt("view_type"))
            }
        }
    }
}
