/*
 * Builds the screen for creating or editing a recipe made of other foods. onCreate reads an
 * optional existing recipe from the host activity's intent and sets up a view model whose weight
 * type and weight values update the weight fields through observers. onCreateView wires the
 * ingredient list adapter and refills it from saved state or from the recipe. Ingredients return
 * from the catalog and edit screens through result launchers, and each change recomputes the
 * weight. The food property builds a CustomFood from the current ingredients and keeps the
 * existing recipe's identity when editing.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.sumFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import contracts.ActivityLaunchContract
import contracts.PickFoodContract
import app.util.AppUtils
import java.util.UUID
import java.util.Locale

class CompositeRecipeFragment : CommonRecipeFragment() {
    internal lateinit var adapter: CompositeRecipeAdapter
    /**
     * Set in onCreate from the activity's "nutrition" extra. When present, the screen edits that
     * recipe; when absent, it creates a new one.
     */
    lateinit var optionalRecipe: Optional<Food>
    lateinit var ingredientsErrorDisplay: TextInputLayout
    private lateinit var weightTypePickerView: MaterialTextInputView
    private lateinit var weightInputView: MaterialTextInputView
    /**
     * Result launchers are created as property initializers because AndroidX requires
     * registerForActivityResult to be called before the fragment is created. A null result, for
     * example when the user backs out, is ignored.
     */
    private val foodCatalogLauncher: ActivityResultLauncher<Unit> =
        registerForActivityResult(ActivityLaunchContract(FoodCatalogActivity::class.java)) { result ->
            if (result != null) onIngredientPicked(result)
        }
    private val ingredientEditLauncher: ActivityResultLauncher<Food> =
        registerForActivityResult(PickFoodContract()) { result ->
            if (result != null) onIngredientChanged(result)
        }
    lateinit var compositeRecipeViewModel: CompositeRecipeViewModel

    /**
     * Deleting is offered only when editing a recipe that already exists.
     */
    override fun canDelete() = optionalRecipe.isPresent

    /**
     * Counts as empty only when there are no ingredients and the shared form fields are also
     * empty.
     */
    override fun hasNoInput() = adapter.foods.isEmpty() && isFormEmpty()

    override val layoutId get() = R.layout.add_composite_recipe_frg

    override val titleRes get() = if (optionalRecipe.isPresent) R.string.edit_dish else R.string.create_composite_recipe

    /**
     * Builds a new CustomFood on every read. Its facts come from the adapter's current ingredients
     * and a serving unit resolved from the category text.
     */
    override val food: CustomFood
        get() {
            val foods = adapter.ingredients
            val categoryText = categoryView.trimmedTextOrNull
            val servingUnit = FoodTypeResolver.resolveFoodType(requireContext(), categoryText)
            val facts = CompositeFoodFacts(servingUnit, foods)

            return if (!optionalRecipe.isPresent) {
                // A new recipe gets a fresh random UUID string as its id and a separate
                // AppUtils.randomUuid value. Its language comes from LanguageSelector.
                CustomFood(
                    UUID.randomUUID().toString(),
                    AppUtils.randomUuid(),
                    LanguageSelector.loadLanguage(requireContext()),
                    null,
                    1,
                    this.foodName,
                    true,
                    false,
                    false,
                    facts
                )
            } else {
                val recipe = optionalRecipe.get()
                // When editing, the recipe keeps its id, masterId, language, remoteId and favorite
                // flag. Only the name and facts are replaced.
                CustomFood(
                    recipe.id,
                    recipe.masterId,
                    recipe.language,
                    recipe.remoteId,
                    this.foodName,
                    facts,
                    recipe.isFavorite
                )
            }
        }

    private fun onIngredientPicked(food: Food) {
        adapter.addIngredients(listOf(food))
        // Falls back to raw weight if the view model has no weight type yet.
        recalculateWeight(compositeRecipeViewModel.weightType.value ?: WeightType.RAW_WEIGHT, adapter.ingredients)
    }

    private fun onIngredientChanged(facts: Food) {
        val foods = adapter.foods
        // The returned food is matched to an existing row by id. If no row has that id, nothing
        // changes.
        val index = foods.indexOfFirst { it.id == facts.id }
        if (index < 0) return
        foods[index] = facts
        adapter.notifyItemChanged(index)
        // The row is replaced in place, then the total calories and the weight are recomputed from
        // the updated list.
        adapter.updateTotalCalories()
        recalculateWeight(compositeRecipeViewModel.weightType.value ?: WeightType.RAW_WEIGHT, adapter.ingredients)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the recipe from the host activity's intent rather than from the fragment's own
        // arguments.
        val arguments = requireActivity().intent.extras
        optionalRecipe = if ((arguments != null) && arguments.containsKey("nutrition")) {
            Optional.fromNullable(arguments.getParcelable<Food>("nutrition"))
        } else {
            Optional.absent()
        }
        compositeRecipeViewModel = CompositeRecipeViewModel()
        // An existing recipe starts in cooked mode when any ingredient carries a cooked weight
        val newWeightType = if (optionalRecipe.isPresent) {
            // This cast assumes an existing recipe always carries CompositeFoodFacts.
            val facts = optionalRecipe.get().facts as CompositeFoodFacts
            val hasNutritionFacts = facts.foods.any { it.facts.energy != null }
            if (hasNutritionFacts) WeightType.COOKED_WEIGHT else WeightType.RAW_WEIGHT
        } else {
            WeightType.RAW_WEIGHT
        }
        compositeRecipeViewModel.weightType.value = newWeightType
        // Runs on every weight type change. It relabels the picker, reconfigures the weight input,
        // and finally recomputes the weight for the chosen mode.
        compositeRecipeViewModel.weightType.observe(this, FunctionObserver { weightType: WeightType? ->
            weightTypePickerView.setText(resources.getString(weightType!!.labelRes()))
            when (weightType) {
                WeightType.RAW_WEIGHT -> {
                    weightInputView.isEnabled = false
                    weightInputView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    weightInputView.setMinValue(1)
                    // Switching to raw replaces each ingredient with its withDefaultFacts copy.
                    // The adapter's own list is cleared and refilled, so the adapter keeps the
                    // same list object.
                    val newFoods = adapter.ingredients.map { it.withDefaultFacts<Food>() as Food }
                    val adapterFoods = adapter.foods
                    adapterFoods.clear()
                    adapterFoods.addAll(newFoods)
                    adapter.notifyDataSetChanged()
                }

                WeightType.COOKED_WEIGHT -> {
                    weightInputView.isEnabled = true
                    weightInputView.setInputType(InputType.TYPE_NULL)
                    // Example: ingredients with 10 g protein, 20 g carbs and 5 g fat sum to 35.0.
                    // The input's minimum becomes 35. A sum of exactly 100.0 uses the
                    // Weight.HUNDRED constant instead.
                    val weightSum = adapter.ingredients.sumOf { it.facts.protein + it.facts.carbs + it.facts.fat }
                    val weight = if (weightSum == 100.0) Weight.HUNDRED else Weight(weightSum)
                    weightInputView.setMinValue(weight.grams.toInt())
                    // The cooked weight dialog opens automatically only when there is at least one
                    // ingredient to weigh.
                    if (adapter.ingredients.isNotEmpty()) {
                        showCookedWeightPicker()
                    }
                }

                null -> throw ProgrammerMistakeException("WeightType shouldn't be null", 0)
            }
            recalculateWeight(weightType, adapter.ingredients)
        })
        // Every new weight value is written into the weight input through updateWeightInput.
        compositeRecipeViewModel.nutritionFacts.observe(this, FunctionObserver { weight: Weight? ->
            updateWeightInput(this, weight!!)
        })
    }

    /**
     * In raw mode the weight is the summed facts of the given ingredients. In cooked mode it is
     * the saved recipe's weight, applied only when editing and that weight is non-null; otherwise
     * the current value is left as it is.
     */
    fun recalculateWeight(weightType: WeightType, ingredientsCopy: ArrayList<Food>) {
        val originalWeight: Weight? = optionalRecipe
            .transform { it.facts.weight }
            .orNull()
        val weight = compositeRecipeViewModel.nutritionFacts
        when (weightType) {
            WeightType.RAW_WEIGHT -> weight.value = ingredientsCopy.sumFoodFacts()
            WeightType.COOKED_WEIGHT -> if (originalWeight != null) weight.value = originalWeight
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, parent, savedInstanceState)
        val ingredientsList = view.findViewById<RecyclerView>(R.id.composite_ingredients_list)
        ingredientsErrorDisplay = view.findViewById<TextInputLayout>(R.id.composite_ingredients_error)
        weightTypePickerView = view.findViewById<MaterialTextInputView>(R.id.weight_type_picker)
        weightInputView = view.findViewById<MaterialTextInputView>(R.id.weight_picker)

        // Tapping the weight field opens the cooked weight dialog, and tapping the type field
        // opens the raw or cooked chooser.
        weightInputView.setOnClickListener { showCookedWeightPicker() }
        weightTypePickerView.setOnClickListener { showWeightTypePicker() }

        //adapting
        val adapter = CompositeRecipeAdapter()
        adapter.onAddClick = { foodCatalogLauncher.launch(Unit) }
        adapter.onFoodClick = { ingredientEditLauncher.launch(it) }
        adapter.onCaloriesChanged = { caloriesView.setNumberAsText(it) }
        this.adapter = adapter
        ingredientsList.layoutManager = LinearLayoutManager(activity)
        ingredientsList.adapter = adapter

        //refilling
        if (savedInstanceState != null) {
            // The non-null assertion relies on onSaveInstanceState always writing "ingr".
            val originalList = savedInstanceState.getParcelableArrayList<Food>("ingr")!!
            adapter.addIngredients(originalList)
        }
        // The recipe's text fields are filled on every view creation. Its ingredients are added
        // only on a fresh start, so a restored list is not added to twice.
        if (optionalRecipe.isPresent) {
            val recipe = optionalRecipe.get()
            nameView.setText(recipe.foodName.titleDisplay)
            descriptionView.setText(recipe.foodName.subtitleDisplay)
            val consFacts = recipe.facts
            categoryView.setText(FoodTypeResolver.titleResId(consFacts.kind))
            caloriesView.setNumberAsText(consFacts.calories)
            val nutritionFacts = consFacts as CompositeFoodFacts
            if (savedInstanceState == null) adapter.addIngredients(nutritionFacts.foods)
        }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("ingr", adapter.ingredients)
    }

    override fun canSave(): Boolean {
        // The non-short-circuit `and` runs every validate() call, so each invalid field shows its
        // own error rather than only the first one.
        var valid = nameView.validate() and descriptionView.validate() and categoryView.validate() and
            caloriesView.validate() and weightInputView.validate() and adapter.foods.isNotEmpty()
        val ingredients = adapter.ingredients
        val ingredientsCount = ingredients.size
        // At least 2 and at most 25 ingredients are accepted. Example: 30 ingredients formats the
        // message with 25 and 30.
        if (ingredientsCount < 2) {
            val formatString = resources.getString(R.string.composite_recipe_no_ingr)
            ingredientsErrorDisplay.error = formatString
            valid = false
        } else if (ingredientsCount > 25) {
            val formatString = resources.getString(R.string.too_many_food_composition)
            val text = String.format(Locale.getDefault(), formatString, 25, ingredientsCount)
            ingredientsErrorDisplay.error = text
            valid = false
        } else {
            ingredientsErrorDisplay.error = null
        }
        return valid
    }

    private fun showWeightTypePicker() {
        WeightTypePickerDialog().run {
            onWeightTypePicked = { dialog, weightType ->
                compositeRecipeViewModel.weightType.value = weightType
                dialog.dismiss()
            }
            showPicker(this@CompositeRecipeFragment.childFragmentManager)
        }
    }

    private fun showCookedWeightPicker() {
        CookedWeightPickerDialog().run {
            // The dialog receives the current ingredients under "cons_ingredients".
            arguments = Bundle().apply { putParcelableArrayList("cons_ingredients", adapter.ingredients) }
            show(this@CompositeRecipeFragment.childFragmentManager)
            // On confirm, the ingredient list is replaced with the edited copies, and the weight
            // input shows their summed facts.
            onConfirm = { changedIngredients: List<Food> ->
                val adapterFoods = adapter.foods
                adapterFoods.clear()
                adapterFoods.addAll(changedIngredients)
                adapter.notifyDataSetChanged()
                updateWeightInput(this@CompositeRecipeFragment, changedIngredients.sumFoodFacts())
            }
        }
    }

    companion object {
        /**
         * With no ingredients the field is cleared, whatever weight is passed in.
         */
        private fun updateWeightInput(fragment: CompositeRecipeFragment, weight: Weight) {
            if (fragment.adapter.ingredients.isEmpty()) {
                fragment.weightInputView.text = null
            } else {
                val grams = weight.grams
                // When grams leaves a positive remainder on division by 10, the value is shown
                // with one decimal; otherwise it has none. For example, 125.0 shows as "125.0" and
                // 120.0 shows as "120". The format uses the default locale.
                if (grams % 10 > 0.0) fragment.weightInputView.text = String.format("%.1f", grams)
                else fragment.weightInputView.text = String.format("%.0f", grams)
            }
        }
    }
}
