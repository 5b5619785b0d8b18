/*
 * Shows the food catalog as a list of category images and, once a search text is entered, as a
 * list of matching foods, switching the RecyclerView between two adapters. A SearchViewModel
 * created in onCreate holds the query, and its results LiveData both fills the food adapter and
 * decides which adapter is attached. Lifecycle callbacks restore and save the query, rerun the
 * search on resume and may show a delayed tutorial prompt. Tapping a category opens a
 * SpecificFoodTypeFragment or RecipeTypeFragment with that category in its arguments. Any open
 * tap-target prompt is dismissed before navigation, before menu actions and on pause.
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
import app.tasks2.CallbackAdapter
import app.util.AppUtils
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.core.persistance.sql.food.LiveFoodSearch
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.nutrition.catalog.common.SearchCatalogFragment
import com.cyvavel.caloriecounter.ui.utils.FragmentUtils
import search.FoodFilter as Query
import search.FoodSummary as FoodSearchResult
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import java.util.Collections

class FoodTypeFragment : SearchCatalogFragment(), PositionListener, FoodActionListener {

    /**
     * Tap-target prompt currently shown, if any; disposeSubscription dismisses it.
     */
    var subscription: MaterialTapTargetPrompt? = null

    /**
     * Loads the full Food for the pressed result and asks for confirmation only when its count is
     * 3 or 1; the positive button hands the food to EditFoodClickListener.
     */
    override fun onItemLongClick(clickedFood: FoodSearchResult) {
        val food: Food = searchViewModel.getFood(clickedFood.id)
        val hostActivity = requireActivity()
        val type = food.count
        // only custom foods and own recipes can be edited
        if (type == 3 || type == 1) {
            AlertDialog.Builder(hostActivity).setTitle(R.string.delete)
                .setMessage(food.foodName.fullName).setPositiveButton(
                    R.string.ok,
                    EditFoodClickListener(food, hostActivity)
                )
                .setNegativeButton(R.string.cancel, DismissClickListener(0)).show()
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    /**
     * Empties the food list when the fragment is destroyed and notifies the adapter, so it drops
     * the rows it was showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        foodItemAdapter.items.clear()
        foodItemAdapter.notifyDataSetChanged()
    }

    /**
     * Builds the category adapter. Each entry of the food_types_images array becomes a
     * CategoryItem whose image is the column key of the table cell holding that resource id, and a
     * missing cell throws. The items are sorted, and only then is the default category (type key
     * 20) put at index 0, so sorting cannot move it. The adapter is also kept in imageAdapter so
     * the results observer can switch back to it.
     */
    override fun createAdapter(): RecyclerView.Adapter<*> {
        val context = requireContext()
        val imageTypedArray = context.getResources().obtainTypedArray(R.array.food_types_images)
        val categoryItems = ArrayList<CategoryAdapter.CategoryItem>(imageTypedArray.length() + 1) //+ 1 for DEFAULT image
        var n = 0
        while (n < imageTypedArray.length()) {
            val foodTypeResId: Int = imageTypedArray.getResourceId(n, -1)
            val title = imageTypedArray.getString(n)
            // find the image registered for this title
            val cell = FoodTypeResolver.foodTypeImages.cellSet().firstOrNull { it.value == foodTypeResId }
                ?: throw ProgrammerMistakeException("A image was requested for unknown food title. Food title: $foodTypeResId")
            categoryItems.add(CategoryAdapter.CategoryItem(title, cell.columnKey))
            n++
        }
        imageTypedArray.recycle() //must give the typedArray back to the system.
        Collections.sort(categoryItems)

        //add DEFAULT type now, at the front
        val foodDefaultName: String = context.getResources().getString(FoodTypeResolver.titleResId(20))
        val defaultKey = FoodTypeResolver.TypeKey(20)
        val foodTypeImages = FoodTypeResolver.foodTypeImages
        if (!foodTypeImages.containsRow(defaultKey)) {
            throw ProgrammerMistakeException("A image was requested for unknown food type. Food type: 20")
        }
        // Uses the key of the first entry in the default row as its image; the row is checked just
        // above, but it must also hold at least one entry or next() throws.
        val foodDefaultImage: Int = foodTypeImages.row(defaultKey).entries.iterator().next().key
        categoryItems.add(0, CategoryAdapter.CategoryItem(foodDefaultName, foodDefaultImage))
        imageAdapter = CategoryAdapter(categoryItems, this)
        return imageAdapter
    }

    /**
     * Dismisses any prompt, then opens a detail fragment for the tapped position: 20 gets a
     * RecipeTypeFragment, any other position a SpecificFoodTypeFragment. Each gets the position
     * under category_food_type and the current choose mode flag.
     */
    override fun onPositionSelected(recyclerViewPosition: Int) {
        disposeSubscription()
        val fragment: SpecificFoodTypeFragment
        if (recyclerViewPosition == 20) {
            fragment = RecipeTypeFragment()
            val args = Bundle()
            args.putInt("category_food_type", 20)
            fragment.setArguments(args)
        } else {
            fragment = SpecificFoodTypeFragment()
        }

        val arguments = Bundle()
        arguments.putInt("category_food_type", recyclerViewPosition)
        fragment.setArguments(arguments)
        FoodCatalogActivity.SearchArgs.setSearchFlag(fragment, chooseMode)
        FragmentUtils.showFragment(getParentFragmentManager(), fragment)
    }

    fun disposeSubscription() {
        if (subscription != null) {
            subscription!!.dismiss()
        }
    }

    override fun onCheckChanged(clickedFood: FoodSearchResult) {
        clickedFood.favorite = !clickedFood.favorite
        val favorite: Boolean = clickedFood.favorite
        (searchViewModel.foodSearch as LiveFoodSearch).setFavorite(clickedFood.id, favorite)
    }

    override fun getAnalyticsScreenName(): String {
        return "SCREEN_FOOD_CATEGORY_CATALOG"
    }

    /**
     * In choose mode the food goes to the ingredient chooser; otherwise it opens in
     * FoodDisplayActivity.
     */
    override fun onItemClick(clickedFood: FoodSearchResult) {
        val foodToDisplay: Food = searchViewModel.getFood(clickedFood.id)
        if (chooseMode) {
            showIngredientChooser(foodToDisplay)
        } else {
            val context = requireContext()
            FoodDisplayActivity.Router.start(context, foodToDisplay, 0, null)
        }
    }

    override fun onPause() {
        super.onPause()
        disposeSubscription()
    }

    /**
     * Creates the food adapter and the view model before registering the observer, since the
     * observer uses both. Each result set replaces the food list. An empty query attaches the
     * category adapter and any other query attaches the food adapter, and setAdapter is called
     * only when the attached adapter differs. The query saved by onSaveInstanceState is then
     * restored and given the stored language.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val app: CalorieApplication = CalorieApplication.getInstance(activity)
        foodItemAdapter = FoodAdapter(this)
        searchViewModel = SearchViewModelFactory.provideViewModel(this, app)
        searchViewModel.query = Query()
        searchViewModel.results.observe(this) { searchResult ->
            foodItemAdapter.items.clear()
            foodItemAdapter.items.addAll(searchResult)
            foodItemAdapter.notifyDataSetChanged()
            // an empty query shows the categories, otherwise the found foods
            if (searchViewModel.isEmptyQuery()) {
                if (recyclerView.getAdapter() != imageAdapter) {
                    recyclerView.setAdapter(imageAdapter)
                }
            } else {
                if (recyclerView.getAdapter() != foodItemAdapter) {
                    recyclerView.setAdapter(foodItemAdapter)
                }
            }
        }
        val restoredQuery: Query = SearchViewModel.queryFromBundle(savedInstanceState)
        val context = requireContext()
        searchViewModel.query = restoredQuery
        restoredQuery.language = LanguageSelector.loadLanguage(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        // Search input events reach this fragment through CallbackAdapter.
        searchView.queryListener = CallbackAdapter(this, 14)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_food_category_opts, menu)
    }

    /**
     * Delegates the favorites icon state to the shared helper; the menu inflated above must
     * contain miFavorites, or the !! throws.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item: MenuItem? = menu.findItem(R.id.miFavorites)
        SpecificFoodTypeFragment.FavoriteMenuHelper.updateFavoriteMenuItem(searchViewModel, searchView, item!!)
    }

    /**
     * Toggles the favorites-only filter and reruns the search; the selected icon is drawn at alpha
     * 180 of 255. Any other item returns false, so it can be handled elsewhere.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        disposeSubscription()
        if (item.getItemId() == R.id.miFavorites) {
            val query: Query = searchViewModel.query
            // an unset flag counts as not "favorites only", so the first toggle sets it
            val favoritesOnly: Boolean = !(query.favorite ?: false)
            query.favorite = favoritesOnly
            searchViewModel.runSearch()
            if (favoritesOnly) {
                item.setIcon(R.drawable.mi_favorite_selected_black)
                item.getIcon()?.setAlpha(180)
            } else {
                item.setIcon(R.drawable.mi_favorite_black)
            }
            return true
        }
        return false
    }

    /**
     * A pending reset is consumed exactly once here: if it is set, the search text is cleared and
     * submitted; otherwise the current query is searched again.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.setSupportTitle((requireActivity() as AppCompatActivity), R.string.catalog)
        val searchReset: Boolean = SearchViewModel.pendingSearchReset
        SearchViewModel.pendingSearchReset = false
        if (searchReset) {
            searchView.setQuery("", true)
        } else {
            searchViewModel.runSearch()
        }
        val context = requireContext()
        // The category tutorial appears only if it has not been explained yet, the search has no
        // foods and the consumption tracker counts at least 2; it runs 250 ms later on the main
        // thread.
        if (!TutorialPreferences.getPreferences(context).getBoolean("isFoodCategoryRecipesExplained", false)
            && !(searchViewModel.foodSearch as LiveFoodSearch).hasFoods()
            && searchViewModel.consumptionTracker.count() >= 2
        ) {
            Handler(Looper.getMainLooper()).postDelayed(ExplainOptionsRunnable(this), 250)
        }
    }

    /**
     * Stores the query so that onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        searchViewModel.saveQuery(outState)
    }

    /**
     * Set in onCreate and createAdapter; reading them before then throws.
     */
    lateinit var searchViewModel: SearchViewModel
    lateinit var foodItemAdapter: FoodAdapter
    lateinit var imageAdapter: CategoryAdapter

}
