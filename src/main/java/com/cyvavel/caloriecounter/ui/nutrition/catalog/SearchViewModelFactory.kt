/*
 * Builds SearchViewModel instances for ViewModelProvider. provideViewModel lazily creates a
 * LiveFoodSearch over the food repository and caches it on the application's database helper. It
 * then asks a ViewModelProvider scoped to the fragment, so repeated calls for one fragment return
 * the same view model, and the factory is used only when none exists yet.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch

class SearchViewModelFactory(
    private val foodSearch: LiveFoodSearch, 
    private val consumptionTracker: ConsumptionRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that SearchViewModel cannot be assigned to ends in
        // IllegalArgumentException; otherwise the result is cast unchecked to T.
        if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
            return SearchViewModel(
                foodSearch,
                consumptionTracker
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    companion object {
        fun provideViewModel(fragment: Fragment, application: CalorieApplication): SearchViewModel {
            val databaseHelper = application.getDatabaseHelper()
            
            // Created once and stored on the shared helper, so later fragments reuse the same
            // LiveFoodSearch.
            if (databaseHelper.liveFoodSearch == null) {
                databaseHelper.liveFoodSearch = LiveFoodSearch(
                    databaseHelper.getFoodRepository()
                )
            }
            val searchRepository = databaseHelper.liveFoodSearch!!
            val consumptionTracker = application.getDatabaseHelper().getConsumptionRepository()
            
            val factory = SearchViewModelFactory(searchRepository, consumptionTracker)

            return ViewModelProvider(fragment, factory)[SearchViewModel::class.java]
        }
    }
}
