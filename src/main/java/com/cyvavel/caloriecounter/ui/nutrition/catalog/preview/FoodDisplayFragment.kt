/*
 * Shows a consumable's name, image, nutrients and ingredient chips, and saves it as a consumption
 * with the amount the user enters. Two activity-scoped view models carry the state:
 * ConsumableEditViewModel holds the consumable and a NutritionChange stream, and
 * DailyDateViewModel holds the selected date and consumption type. The amount field and the
 * ingredient chips each post a new NutritionChange, and the observer in onViewCreated redraws the
 * amount, the nutrient displays and the chips from it. onCreate must run before onCreateView,
 * which builds inputView from inputViewModel. onCreateView must run before onViewCreated, whose
 * observers use inputView and ingredientDisplay.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.util.AppUtils
import com.google.common.base.Strings
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.billing.google.sumFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionDefaults
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.ui.common.nutrition.display.MacroNutritionDisplay
import com.cyvavel.caloriecounter.ui.common.nutrition.display.MicroNutritionDisplayView
import com.cyvavel.caloriecounter.ui.common.showKeyboardOnFocus
import com.cyvavel.caloriecounter.ui.nutrition.catalog.CatalogState
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodImageCatalog
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.DailyDateViewModel.Companion.withCurrentTime
import util.either.DateSelectionTracker
import java.util.Date
import java.util.Locale

open class FoodDisplayFragment : AnalyticsFragment() {

    lateinit var inputView: AddFoodInputView
    var bookmarkMenuItem: MenuItem? = null

    open val inputThemeRes: Int
        get() = R.string.add_consumption

    /**
     * Upper bound in grams, used both as the input's maxAmount and as the limit passed when an
     * ingredient chip changes an ingredient's weight; subclasses may override it.
     */
    open val weightLimit: Double
        get() = 1000.0

    lateinit var foodSelectedViewModel: ConsumableEditViewModel
    lateinit var ingredientDisplay: ConsumableIngredientDisplay
    lateinit var inputViewModel: DailyDateViewModel
    var favoriteMenuItem: MenuItem? = null

    open val currentConsumptionType: ConsumptionType
        get() {
            // ConsumptionDefaults is shared state that saveConsumption also writes, so a type
            // saved there is returned here until five minutes have passed since that save.
            val defaults = ConsumptionDefaults.defaults()
            val now = System.currentTimeMillis()
            // The cached default type is recomputed once it is older than five minutes
            if (now - defaults.timestamp > 300000L) {
                defaults.timestamp = now
                defaults.defaultType = ConsumptionType.getTypeForDate(Date(now))
            }
            return defaults.defaultType
        }

    override fun getAnalyticsScreenName(): String =
        "SCREEN_CONSUMPTION_ADD"

    val consumable: Consumable
        get() = foodSelectedViewModel.consumable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // Both view models come from the activity's store, so they outlive this fragment and are
        // shared with anything else using that store.
        val factory = PreviewViewModelFactory(activity, 0)
        foodSelectedViewModel = ViewModelProvider(
            activity.viewModelStore, factory, activity.defaultViewModelCreationExtras
        ).get(ConsumableEditViewModel::class.java)
        inputViewModel = ViewModelProvider(
            activity.viewModelStore, factory, activity.defaultViewModelCreationExtras
        ).get(DailyDateViewModel::class.java)
        val arguments = arguments
        // Only the fragment arguments are read here; onSaveInstanceState writes the same
        // "nutrition" key to the saved-state bundle instead.
        if (arguments != null && arguments.containsKey("nutrition")) {
            val viewModel = foodSelectedViewModel
            val consumable = arguments.getParcelable<Consumable>("nutrition")!!
            viewModel.consumableLive.value = consumable
            // The false flag marks this as not an ingredient edit, so the amount observer leaves
            // an empty amount field alone and only sets its hint.
            viewModel.nutritionChange.value = NutritionChange(consumable.facts, false)
        }
        inputViewModel.consumptionType.value = currentConsumptionType
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()

        foodSelectedViewModel.consumableLive.observe(viewLifecycleOwner) { consumable ->
            val facts = consumable.facts
            val other = app.internal.h.describe(consumable)
            val foodName = consumable.foodName

            ProgrammerMistakeException.collectLogs(
                this,
                "Getting title for consumable with name: $foodName, type: ${facts.kind}, origin=${consumable.count}, other: $other, actualData: $consumable"
            ) {
                AppUtils.setActivityTitle(requireActivity(), FoodTypeResolver.titleResId(consumable.facts.kind))
            }
            val foodNameContent = activity.findViewById<TextView>(R.id.food_name)
            val subFoodNameContent = activity.findViewById<TextView>(R.id.food_description)
            val image = activity.findViewById<ImageView>(R.id.food_image)
            // A split with limit 2 returns one part only when the separator is absent, so "Apple"
            // takes this branch and "Apple, raw" or "Apple - raw" does not.
            if ((Strings.isNullOrEmpty(foodName.subtitle)) && ((foodName.title.split(" - ", limit = 2).size <= 1)) && (foodName.title.split(
                    ", ", limit = 2
                ).size <= 1)
            ) {
                // Without a subtitle the title moves down to stay centered
                val layoutParams = foodNameContent.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin += 20
                foodNameContent.layoutParams = layoutParams
                foodNameContent.text = foodName.titleDisplay
            } else {
                foodNameContent.text = foodName.titleDisplay
                subFoodNameContent.text = foodName.subtitleDisplay
            }
            val fullName = foodName.fullName
            (FoodImageCatalog.loadImage(
                facts.kind, image, fullName
            ))
            updateMenuVisibility()
        }
        foodSelectedViewModel.nutritionChange.observe(viewLifecycleOwner) { change ->
            val facts = change.foodFacts
            val input = inputView
            val amount = facts.weight.grams
            val amountEditText = input.amountEditText
            // The hint shows whole grams, for example 150.4 g is shown as "150".
            amountEditText.hint = String.format(Locale.getDefault(), "%.0f", amount)
            // The field is rewritten only when the user already typed a value or an ingredient
            // chip changed the total weight.
            if (!amountEditText.text.isNullOrBlank() || change.ingredientChange) {
                // The watcher is detached so the programmatic update is not reported back
                val watcher = input.amountWatcher
                amountEditText.removeTextChangedListener(watcher)
                // The confirm button is animated in only when applyAmount reports true.
                if (input.applyAmount(amount)) {
                    HelperUtils.showButtonAnimated(input.confirmButton)
                }
                amountEditText.addTextChangedListener(watcher)
            }
            val macroDisplay =
                activity.findViewById<MacroNutritionDisplay>(R.id.nutrition_display_macro)
            macroDisplay.showFacts(facts.macroFacts)
            val microDisplay =
                activity.findViewById<MicroNutritionDisplayView>(R.id.nutrition_display_micro)
            microDisplay.display(facts.detailedFacts)
            // Micro nutrients are shown as locked when the repository reports no premium.
            microDisplay.setRequirePremium(!(foodSelectedViewModel.nutritionRepository.premiumValue))
            ingredientDisplay.setIngredients(facts.foods)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_food_display, menu)
        favoriteMenuItem = menu.findItem(R.id.action_favorite_food)
        bookmarkMenuItem = menu.findItem(R.id.action_favorite)
        bookmarkMenuItem!!.setOnMenuItemClickListener(
            FavoriteMenuItemListener(
                this
            )
        )
        favoriteMenuItem!!.setOnMenuItemClickListener(
            FoodMenuClickListener(
                this
            )
        )
        val editCacheEntry = foodSelectedViewModel

        // Only Food and CustomFood carry a favorite flag; for any other consumable the bookmark
        // item is hidden.
        var (isVisible, isFavorite) =  when(val consumable = editCacheEntry.consumable) {
            is Food -> true to consumable.isFavorite
            is CustomFood -> true to consumable.isFavorite
            else -> false to false
        }

        if (isVisible) {
            bookmarkMenuItem?.isVisible = true
            if (isFavorite) {
                bookmarkMenuItem?.setIcon(R.drawable.ic_star_gold_24dp)
            } else {
                bookmarkMenuItem?.setIcon(R.drawable.ic_star_border_gold_24dp)
            }
        } else {
            bookmarkMenuItem?.isVisible = false
        }

        // favoriteMenuItem is only set at this point, so the visibility check has to run again
        // here; earlier calls from the consumable observer do nothing while it is null.
        updateMenuVisibility()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fd_preview, container, false)
        val microDisplay =
            view.findViewById<MicroNutritionDisplayView>(R.id.nutrition_display_micro)
        microDisplay.setOnProItemClickListener(PreviewClickListener(this, 1))
        // inputViewModel is already set because onCreate runs before onCreateView.
        inputView = AddFoodInputView(
            view, inputThemeRes, inputViewModel, parentFragmentManager
        ).apply {
            maxAmount = weightLimit
            // Ingredient weights are applied first, then the energy is recalculated for the typed
            // weight; 100.0 uses the shared Weight.HUNDRED value instead of a new instance.
            onValueChanged = { weight ->
                val editCacheEntry = foodSelectedViewModel
                val data = editCacheEntry.applyIngredientWeights()
                val newWeight = if (weight == 100.0) Weight.HUNDRED else Weight(weight)
                val newFacts = data.facts.withEnergyOverride(newWeight)
                editCacheEntry.nutritionChange.value = NutritionChange(
                    newFacts, false
                )
            }
            // Saving happens only when an amount was entered, using the selected date (or the
            // tracker's current date) combined with the current time of day.
            // CatalogState.wasCanceled is set on every dismissal, whether or not anything was
            // saved.
            onDismissListener = {
                if (optionalAmount.isPresent) {
                    val inputMethodManager =
                        amountEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(amountEditText.windowToken, 0)
                    val date = viewModel.date.value
                        ?: DateSelectionTracker.currentDate().toDate()
                    val eventDate = date.withCurrentTime()
                    val nutritionChange =
                        foodSelectedViewModel.nutritionChange.value!!
                    saveConsumption(eventDate, nutritionChange.foodFacts.weight)
                    closeFragment()
                }
                CatalogState.wasCanceled = true
            }
        }
        val chipGroup = view.findViewById<ConsumableIngredientDisplay>(R.id.concentrate_chip_group)
        ingredientDisplay = chipGroup
        // Selecting a chip adds PreviewDefaults.DEFAULT_WEIGHT_CHANGE grams to that ingredient and
        // deselecting subtracts it. The current facts must be CompositeFoodFacts, otherwise the
        // cast throws.
        chipGroup.ingredientToggleListener = { food, isSelected ->
            val editCacheEntry = foodSelectedViewModel
            val weightLimit = weightLimit
            val nutritionChange = editCacheEntry.nutritionChange
            val foodFacts = (nutritionChange.value!!).foodFacts as CompositeFoodFacts
            val weightChange = (if (isSelected) PreviewDefaults.DEFAULT_WEIGHT_CHANGE.inGrams() else -PreviewDefaults.DEFAULT_WEIGHT_CHANGE.inGrams())
            val ingredients = foodFacts.foods
            val newIngredients = ingredients.sumFoodFacts()
            val newAmount = AppUtils.adjustIngredientAmount(food, weightChange, newIngredients.grams, weightLimit)
            if (food.weightGrams != newAmount) {
                val newIngredient = food.withWeightGrams<Food>(newAmount) as Food
                val estimationList: MutableList<Food> = ArrayList(ingredients.size)
                // Copies the list in its original order and swaps in only the ingredient with the
                // matching id.
                for (b in ingredients) {
                    estimationList.add(if ((b.id == newIngredient.id)) newIngredient else b)
                }
                val newFoodFacts = CompositeFoodFacts(foodFacts.kind, estimationList)
                // The true flag makes the amount observer rewrite the amount field with the new
                // total.
                nutritionChange.value = NutritionChange(newFoodFacts, true)
            }
        }
        return view
    }

    fun closeFragment() {
        val fragmentManager = parentFragmentManager
        // An empty back stack means this fragment is the activity's root content, so the activity
        // is finished as well.
        if (fragmentManager.backStackEntryCount == 0) {
            fragmentManager.popBackStack(null as String?, 0)
            requireActivity().finish()
        } else {
            fragmentManager.popBackStack(null as String?, 0)
        }
    }

    final override fun onResume() {
        super.onResume()
        val input = inputView
        input.amountEditText.showKeyboardOnFocus()
        val addFoodIcon = input.typeIcon
        // The bounce animation plays only when the type icon is visible.
        if (addFoodIcon.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(
                input.context, R.anim.elastic_interpolator_animation
            )
            addFoodIcon.startAnimation(anim)
        }
    }

    fun updateMenuVisibility() {
        if ((favoriteMenuItem != null)) {
            val consumable = consumable
            // The favorite item is shown only for a Food whose count is exactly 1.
            val isFood = (consumable.count == 1)
            val isVisible = (isFood && (consumable is Food))
            favoriteMenuItem!!.isVisible = isVisible
        }
    }

    /**
     * Storing the chosen type with the current time makes currentConsumptionType return it for the
     * next five minutes. The consumption is built from the consumable after its ingredient weights
     * have been applied.
     */
    open fun saveConsumption(eventDate: Date, weight: Weight) {
        val type: ConsumptionType = inputView.viewModel.consumptionType.value!!
        val defaults = ConsumptionDefaults.defaults()
        defaults.timestamp = System.currentTimeMillis()
        defaults.defaultType = type
        val viewModel = foodSelectedViewModel
        val consumption = viewModel.applyIngredientWeights().toNewConsumption(type, weight, eventDate)
        viewModel.consumableRepository.createConsumption(consumption)
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "nutrition" key as the fragment arguments.
        outState.putParcelable("nutrition", consumable)
    }
}
