/*
 * Reuses SpecificFoodTypeFragment for the recipe list, resetting the query and rerunning the
 * search on every start. An observer on the results swaps the empty view between a tap-me drawable
 * and no background. A one-off tutorial runs on resume while there are no foods. Outside choose
 * mode, the menu offers creating a new custom food with or without a photo.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.common.CommonHelpers
import app.util.AppUtils
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.ConfirmDialogFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.NewCustomFoodActivity

/**
 * Recipe list: every start narrows the query to origin 1, the user's own foods.
 */
class RecipeTypeFragment : SpecificFoodTypeFragment() {
    /**
     * onStart runs on every return to the fragment, so this flag keeps the results observer from
     * being added more than once.
     */
    private var resultsObserved = false

    override fun onStart() {
        super.onStart()
        val hostActivity = requireActivity()
        AppUtils.setActivityTitle(hostActivity, R.string.my_recipes)
        val searchViewModel = getSearchViewModel()
        val query = searchViewModel.query
        query.origin = 1
        query.category = null
        searchViewModel.runSearch()
        if (resultsObserved) return
        resultsObserved = true
        getSearchViewModel().results.observe(this) { newDataSet ->
            // an empty list shows the hint to add a recipe
            if (newDataSet.isEmpty()) {
                emptyView.setBackground(
                    CommonHelpers.loadDrawable(
                        emptyView.getContext(),
                        R.drawable.recipes_tap_me
                    )
                )
                titleView.setVisibility(View.VISIBLE)
            } else {
                emptyView.setBackground(null)
                titleView.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Shows CustomFoodTutorial 700 ms later when the add-button tutorial is unexplained and there
     * are no foods; the category recipes tutorial is marked as explained first.
     */
    override fun onResume() {
        super.onResume()
        val searchViewModel = getSearchViewModel()
        val context = requireContext()
        if (!TutorialPreferences.getPreferences(context).getBoolean("isFoodRecipesAddButtonExplained", false)
            && !(searchViewModel.foodSearch as LiveFoodSearch).hasFoods()
        ) {
            TutorialPreferences.markFoodCategoryRecipesExplained(context)
            val tutorial = CustomFoodTutorial(requireActivity())
            Handler().postDelayed(tutorial, 700)
        }
    }

    /**
     * Choose mode keeps the parent's menu; otherwise the recipes menu is used.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (chooseMode) {
            super.onCreateOptionsMenu(menu, inflater)
        } else {
            inflater.inflate(R.menu.menu_recipes_opts, menu)
        }
    }

    /**
     * The parent handles its own items first. miAddPhoto opens ConfirmDialogFragment, whose answer
     * is passed as the photo flag when starting NewCustomFoodActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val superConsumed: Boolean = super.onOptionsItemSelected(item)
        if (superConsumed) {
            return superConsumed
        }
        val itemId: Int = item.getItemId()
        if (itemId == R.id.miAddPhoto) {
            val dialog = ConfirmDialogFragment()
            dialog.onConfirm = { withPhoto: Boolean ->
                if (withPhoto) {
                    NewCustomFoodActivity.IntentLauncher.start(
                        requireActivity(),
                        true, null
                    )
                } else {
                    NewCustomFoodActivity.IntentLauncher.start(
                        requireActivity(),
                        false, null
                    )
                }
            }
            val fm = requireActivity().getSupportFragmentManager()
            dialog.showDialog(fm)
            return true
        }
        return false
    }
}
