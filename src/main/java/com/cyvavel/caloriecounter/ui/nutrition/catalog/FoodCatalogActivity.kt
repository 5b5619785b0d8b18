/*
 * Opens the food catalog by choosing its first page from the launching intent's extras and showing
 * it in the content frame, while SearchArgs carries a simple-search flag from those extras into
 * that page's arguments.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.os.Bundle

import androidx.fragment.app.commit

import com.google.firebase.analytics.FirebaseAnalytics
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.logAppOpenBecauseOfNotification
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.SearchCatalogFragment

import util.optionalFromBundle

class FoodCatalogActivity : LocalizedActivity() {
    companion object {
        const val DEFAULT_ZERO = 0
    }

    object SearchArgs {
        /**
         * Writes the flag only when it is true, merging it into the fragment's existing arguments
         * or into a new Bundle; a false value writes nothing, which leaves readSearchFlag on its
         * false fallback.
         */
        fun setSearchFlag(
            fragment: SearchCatalogFragment,
            simpleSearch: Boolean
        ) {
            if (simpleSearch)
                fragment.arguments = fragment.arguments?.apply {
                    putBoolean("s_f_r", true)
                } ?: Bundle().apply {
                    putBoolean("s_f_r", true)
                }

        }

        fun readSearchFlag(thisArguments: Bundle?): Boolean {
            return optionalFromBundle<Boolean>(thisArguments, "s_f_r").or(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_catalog)
        logAppOpenBecauseOfNotification(FirebaseAnalytics.getInstance(this), intent)

        // After recreation the fragment manager restores the page it already holds, so the page is
        // built and committed only on first creation.
        if (savedInstanceState == null) {
            val startSimpleSearch = FoodCatalogActivity.SearchArgs.readSearchFlag(intent.extras)
            val forRecipe = optionalFromBundle<Boolean>(intent.extras, "for_recipe")
                .or(false)

            val startPageView: SearchCatalogFragment =
                if (forRecipe) {
                    // Recipe mode opens on RecipeTypeFragment with category 20, the same value
                    // FoodImageCatalog.loadImage treats as recipes.
                    RecipeTypeFragment().apply {
                        arguments = Bundle().apply {
                            putInt("category_food_type", 20)
                        }
                        arguments = Bundle().apply {
                            putInt("category_food_type", 20)
                        }
                    }
                } else {
                    FoodTypeFragment()
                }
            // The flag is applied after the page is chosen, so recipe and food pages both receive
            // it.
            SearchArgs.setSearchFlag(startPageView, startSimpleSearch)
            supportFragmentManager.commit {
                replace(R.id.content_frame, startPageView)
            }
        }
    }
}
