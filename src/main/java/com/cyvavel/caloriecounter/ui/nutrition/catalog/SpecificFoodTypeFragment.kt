/*
 * Lists foods of the category given in the "category_food_type" argument, with a search field and
 * a favorites toggle in the options menu. onCreate builds the adapter and view model, subscribes
 * the adapter to results, and sets the query before any search can run. Text changes, the favorite
 * toggle and onResume each call runSearch. Every published result list replaces the adapter's
 * items wholesale. Clicks load the full food by id through the view model.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.SearchCatalogFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.InteractiveSearchView
import app.ui.dispatch.CallbackRunnable as AutoCompleteRunnable
import search.FoodSummary as FoodItem
import app.util.AppUtils

open class SpecificFoodTypeFragment : SearchCatalogFragment(), FoodActionListener {
    
    /**
     * Created in onCreate; createAdapter returns it, so it must not be reached before onCreate has
     * run.
     */
    private lateinit var foodItemAdapter: FoodAdapter
    private lateinit var searchViewModel: SearchViewModel

    fun getSearchViewModel(): SearchViewModel = searchViewModel
    
    override fun createItemDecoration(): RecyclerView.ItemDecoration? = null
    
    override fun createAdapter(): RecyclerView.Adapter<*> = foodItemAdapter

    /**
     * In chooseMode the loaded food goes to the ingredient chooser; otherwise its display screen
     * opens.
     */
    override fun onItemClick(clickedFood: FoodItem) {
        val entity = searchViewModel.getFood(clickedFood.id)
        if (chooseMode) {
            showIngredientChooser(entity)
        }else {
            FoodDisplayActivity.Router.start(requireContext(), entity, 0, null)
        }
    }
    
    override fun onItemLongClick(clickedFood: FoodItem) {
        val entity = searchViewModel.getFood(clickedFood.id)
        val activity = requireActivity()
        
        // Only foods whose count is 1 or 3 get the confirmation dialog. The OK button hands the
        // food and activity to EditFoodClickListener.
        when (entity.count) {
            3, 1 -> {
                // Show delete dialog
                AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(entity.foodName.fullName)
                    .setPositiveButton(R.string.ok, EditFoodClickListener(entity, activity))
                    .setNegativeButton(R.string.cancel, DismissClickListener(0))
                    .show()
            }
            else -> {
                // Do nothing for other types
            }
        }
    }

    /**
     * Syncs the favorite icon with the query's flag, treating null as off. It also replays the
     * current name into the search view.
     */
    object FavoriteMenuHelper {
        fun updateFavoriteMenuItem(
            searchViewModel: SearchViewModel,
            searchView: InteractiveSearchView,
            item: MenuItem
        ) {
            val query = searchViewModel.query
            if (query.favorite ?: false) {
                item.setIcon(R.drawable.ic_favorite_btn)
                // Dims the filled icon, matching the toggle in onOptionsItemSelected.
                item.icon?.alpha = 180 // max 255
            } else {
                item.setIcon(R.drawable.ic_not_favorite_btn)
            }
            // The name goes to the search view through the main looper after 200 ms; nothing is
            // posted when the name is null.
            query.name?.let { name ->
                Handler(Looper.getMainLooper()).postDelayed(
                    AutoCompleteRunnable(searchView, name),
                    200
                )
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setHasOptionsMenu(true)
        // getInt returns 0 when the argument is missing, and getAnalyticsScreenName treats 0 as
        // having no category.
        val category = requireArguments().getInt("category_food_type")
        
        foodItemAdapter = FoodAdapter(this)
        searchViewModel = SearchViewModelFactory.provideViewModel(this, CalorieApplication.getInstance(activity))
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        searchViewModel.results.observe(this) { newDataSet: List<FoodItem> ->
            foodItemAdapter.items.clear()
            foodItemAdapter.items.addAll(newDataSet)
            foodItemAdapter.notifyDataSetChanged()
        }
        // Category and language are overwritten on every create, so only favorite, name and origin
        // carry over from saved state.
        val query = SearchViewModel.queryFromBundle(savedInstanceState)
        query.category = category
        query.language = LanguageSelector.loadLanguage(requireContext())
        searchViewModel.query = query
    }
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.specific_food, menu)
    }
    
    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.action_favorite)
        // Throws if the inflated menu has no action_favorite item.
        FavoriteMenuHelper.updateFavoriteMenuItem(searchViewModel, searchView, menuItem!!)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_favorite) {
            val query = searchViewModel.query
            // Here a null flag counts as false, so the first toggle from null sets true.
            val updatedFavoriteStatus = !(query.favorite ?: false)
            query.favorite = updatedFavoriteStatus
            // The icon below follows the new flag directly rather than going through
            // FavoriteMenuHelper.
            searchViewModel.runSearch()
            if (updatedFavoriteStatus) {
                item.setIcon(R.drawable.ic_favorite_btn)
                item.icon?.alpha = 180 // max 255
            } else {
                item.setIcon(R.drawable.ic_not_favorite_btn)
            }
            return true
        }
        return false
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, parent, savedInstanceState)
        // Every text change writes the name into the shared query and reruns the search at once.
        searchView.queryListener = object : InteractiveSearchView.OnQueryChangedListener {
            override fun onQueryChanged(text: String) {
                searchViewModel.query.name = text
                searchViewModel.runSearch()
            }
            
            fun onTextSubmit(text: String?): Boolean {
                return false
            }
            
            fun onFocusChanged(isSearchFieldFocused: Boolean) {

            }
            
            fun onGoBack() { }
        }
        return view
    }
    
    override fun onCheckChanged(clickedFood: FoodItem) {
        // Flips the flag on the shown summary and persists it, without rerunning the search. Under
        // a favorites-only query, an unfavorited item therefore stays listed until the next
        // search.
        clickedFood.favorite = !clickedFood.favorite
        val isFavorite = clickedFood.favorite
        val foodId = clickedFood.id
        val searchRepository = searchViewModel.foodSearch as LiveFoodSearch
        searchRepository.setFavorite(foodId, isFavorite)
    }
    
    override fun onResume() {
        super.onResume()
        
        val foodType = requireArguments().getInt("category_food_type")
        AppUtils.setSupportTitle(requireActivity() as AppCompatActivity, FoodTypeResolver.titleResId(foodType))
        // The companion flag is shared by all instances. It is cleared before use, so the reset
        // applies to one resume only.
        if (SearchViewModel.pendingSearchReset) {
            SearchViewModel.pendingSearchReset = false
            searchView.setQuery("", true)
        } else {
            searchViewModel.runSearch()
        }
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the filter so onCreate can rebuild it through queryFromBundle.
        searchViewModel.saveQuery(outState)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Empties the list on destroy so the adapter holds no summaries afterwards.
        foodItemAdapter.items.clear()
        foodItemAdapter.items.addAll(listOf())
        foodItemAdapter.notifyDataSetChanged()
    }

    override fun getAnalyticsScreenName(): String? {
        // Uses arguments? rather than requireArguments, so with no arguments, or a category of 0,
        // no screen name is reported.
        val category = arguments?.getInt("category_food_type")
        return if (category != null && category != 0) {
            "SCREEN_FOOD_CATEGORY_" + FoodTypeResolver.resolveName(category)
        } else {
            null
        }
    }
}
