/*
 * Routes UI and activity-result callbacks to the screen objects that own them: one instance
 * implements several listener interfaces, casts its stored target to the class that interface
 * expects, and calls into that object's view model, adapter or methods. Where several screens
 * share one interface, the kind chosen at construction picks the branch. The target type and kind
 * must therefore match, because every cast is unchecked and a mismatch throws ClassCastException.
 * Nothing is kept beyond the two constructor values.
 */
package app.tasks2

import androidx.activity.result.ActivityResultCallback
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.barcode.BarcodeScanningActivity
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodNutritionFragment
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.date.DateHeaderView
import com.cyvavel.caloriecounter.ui.date.chart.AddWeightFragment
import com.cyvavel.caloriecounter.ui.date.home.HomeFabMenu
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.SpecificFoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CompositeRecipeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.InteractiveSearchView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.ShareFoodActivity
import org.joda.time.DateTime

/**
 * One callback object for many listener interfaces; [kind] picks the handler where
 * several targets share the same interface. (The library internals R8 merged in are kept in
 * CallbackAdapterLibraryParts.)
 */
class CallbackAdapter(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : ActivityResultCallback<Any?>,
    MaterialTextInputView.OnTextChangedListener,
    HomeFabMenu.FabMenuCallback,
    InteractiveSearchView.OnQueryChangedListener,
    DateHeaderView.DateChangeListener {

    /**
     * The target is assumed to be an AddWeightFragment, and any other target makes this cast
     * throw.
     */
    override fun onDateSelected(time: DateTime) {
        (this.target as AddWeightFragment).viewModel.setDate(time)
    }

    /**
     * Kind 11 hands the result to the barcode scanner and needs a non-null Food there. Every other
     * kind treats the target as a CompositeRecipeFragment.
     */
    override fun onActivityResult(result: Any?) {
        when (this.kind) {
            11 -> (this.target as BarcodeScanningActivity).onFoodLoaded(result as Food)
            else -> {
                val food = result as Food?
                val fragment = this.target as CompositeRecipeFragment
                // A null result, such as a cancelled screen, leaves the recipe list untouched.
                if (food != null) {
                    val adapter = fragment.adapter
                    val foods = adapter.foods
                    // Entries are matched by id, so an edited food replaces its earlier entry in
                    // place and one whose id is absent is ignored rather than appended. Example:
                    // ids [4, 7, 9] and a result with id 7 give index 1, so only row 1 is redrawn
                    // and the total is recomputed.
                    val index = foods.indexOfFirst { it.id == food.id }
                    if (index >= 0) {
                        foods[index] = food
                        adapter.notifyItemChanged(index)
                        adapter.updateTotalCalories()
                    }
                }
            }
        }
    }

    override fun onQueryChanged(query: String) {
        val host = this.target
        when (this.kind) {
            14 -> {
                val fragment = host as FoodTypeFragment
                // A blank query clears the name filter and reruns the search. If the view model
                // then reports an empty query, the list switches back to the image adapter, and
                // the equality check avoids resetting an adapter already in place.
                if (query.isBlank()) {
                    fragment.disposeSubscription()
                    fragment.searchViewModel.query.name = null
                    fragment.searchViewModel.runSearch()
                    if (fragment.searchViewModel.isEmptyQuery()) {
                        val adapter = fragment.recyclerView.adapter
                        val imageAdapter = fragment.imageAdapter
                        if (adapter != imageAdapter) {
                            fragment.recyclerView.adapter = imageAdapter
                        }
                    }
                }
                else {
                    fragment.disposeSubscription()
                    fragment.searchViewModel.query.name = query
                    fragment.searchViewModel.runSearch()
                }
            }
            // Kind 15 passes the query on as given, blank or not, with no subscription disposal or
            // adapter swap.
            15 -> {
                val fragment = host as SpecificFoodTypeFragment
                val viewModel = fragment.getSearchViewModel()
                viewModel.query.name = query
                viewModel.runSearch()
            }
            else -> {
                (host as ShareFoodActivity).searchForUser(query)
            }
        }
    }

    /**
     * Any text change in any watched field reruns the whole form's validation, and the view
     * argument is ignored.
     */
    override fun onTextChanged(view: MaterialTextInputView?) {
        (this.target as NewBarcodeFoodNutritionFragment).triggerValidation()
    }
}
