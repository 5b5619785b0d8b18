/*
 * Serves as the edit form for a user-defined food. onCreate reads an optional Food from the host
 * activity's intent extras. onStart copies that Food's values into the form. The food getter turns
 * the current form contents back into a CustomFood. Without a passed Food the result gets fresh
 * random ids and the device's selected language; with one it keeps that food's ids, language,
 * remote id and favorite flag. optionalRecipe is set in onCreate and nutritionInputView in
 * onCreateView, so neither the getter nor onStart may run before both.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.AppUtils
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.CustomFood
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.SimpleFoodFacts
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver
import com.cyvavel.caloriecounter.core.utils.language.LanguageSelector
import com.cyvavel.caloriecounter.ui.common.nutrition.input.CustomNutritionInputView
import java.util.UUID

class CustomFoodFragment : CommonRecipeFragment() {

    /**
     * Present only when an existing food was handed in through the intent, and this decides edit
     * versus create in the food getter, titleRes and canDelete.
     */
    lateinit var optionalRecipe: Optional<Food>
    /**
     * Assigned in onCreateView; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var nutritionInputView: CustomNutritionInputView

    /**
     * Rebuilt from the form on every read. Carbohydrates, proteins, fats and grams must be
     * non-null, because the !! throws otherwise. Glycemic index, saturated fats, sugars, fibers
     * and sodium may stay null and are passed through as such.
     */
    override val food: CustomFood
        get() {
            val i = nutritionInputView
            val foodType = categoryView.trimmedTextOrNull
            val foodTypeId = FoodTypeResolver.resolveFoodType(requireContext(), foodType)
            val calories = caloriesView.textAsDouble.toDouble()
            val carbs = i.carbohydrates!!
            val proteins = i.proteins!!
            val fats = i.fats!!
            val grams = i.grams!!

            val glycemicIndex = i.glycemicIndex
            val saturatedFats = i.saturatedFats
            val sugars = i.sugars
            val fibers = i.fibers
            val sodium = i.sodium

            // Each sub-builder groups related values: macros, carbohydrate detail, fats and other.
            // The total carbs go into both the macro and the carbohydrate builder.
            val builder = SimpleFoodFacts.SimpleFoodFactsBuilder()
            val macroFacts = builder.macroBuilder
            macroFacts.calories = calories
            macroFacts.carbs = carbs
            macroFacts.protein = proteins
            macroFacts.fat = fats
            val carbohydrates = builder.carbohydratesBuilder
            carbohydrates.totalCarbs = carbs
            carbohydrates.fiber = fibers
            carbohydrates.sugar = sugars
            builder.fatsBuilder.saturated = saturatedFats
            builder.otherBuilder.sodium = sodium
            // a single glycemic index is stored as a range with equal bounds
            val glycemicRange = carbohydrates.gi
            glycemicRange.low = glycemicIndex
            glycemicRange.high = glycemicIndex
            // Combines the resolved category id and the gram weight with the builder values into
            // one facts object shared by both branches below.
            val totalNutritionValues = builder.build(foodTypeId, grams, null)

            // Creating: a java UUID supplies the id and AppUtils.randomUuid the master id, so the
            // two are independent random values.
            if (!optionalRecipe.isPresent) {
                val name = foodName
                val language = LanguageSelector.loadLanguage(requireContext())
                val id = UUID.randomUUID().toString()
                val masterFoodId = AppUtils.randomUuid()

                return CustomFood(id, masterFoodId, language, null, 1, name, true, false, false,
                        totalNutritionValues)
            } else {
                // Editing: id, master id, language, remote id and favorite flag come from the
                // passed food, so only the name and nutrition facts change.
                val recipe = optionalRecipe.get()

                val f = foodName
                val masterId = recipe.masterId
                val language = recipe.language
                val id = recipe.id

                return CustomFood(id, masterId, language, recipe.remoteId, f, totalNutritionValues,
                        recipe.isFavorite)
            }
        }

    /**
     * True only when all eight listed nutrition inputs are empty and the inherited form check also
     * reports empty.
     */
    override fun hasNoInput(): Boolean {
        val i = nutritionInputView
        return i.fatsInput.isTextEmpty && i.saturatedFatsInput.isTextEmpty && i.carbohydratesInput.isTextEmpty
                && i.glycemicIndexInput.isTextEmpty && i.sugarsInput.isTextEmpty
                && i.fibersInput.isTextEmpty && i.proteinsInput.isTextEmpty && i.sodiumInput.isTextEmpty
                && isFormEmpty()
    }

    override val layoutId: Int
        get() = R.layout.fragment_custom_food

    override val titleRes: Int
        get() = if (optionalRecipe.isPresent) R.string.actionbar_title_edit_more_options else R.string.actionbar_title_more_options

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundledRecipe = requireActivity().intent.extras
        // The key may exist with a null value; fromNullable then gives absent, the same as a
        // missing key.
        optionalRecipe = if (bundledRecipe != null && bundledRecipe.containsKey("nutrition")) {
            Optional.fromNullable(bundledRecipe.getParcelable<Food>("nutrition"))
        } else {
            Optional.absent()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val layout = super.onCreateView(inflater, container, savedInstanceState)
        // Later code reads every nutrition field through this view, so this lookup must succeed
        // for the fragment to work.
        nutritionInputView = layout.findViewById(R.id.fragment_custom_food_nutrition_input_view)
        return layout
    }

    /**
     * Runs on every start, not just the first, and writes the passed food's values into the name,
     * description, category, calories and all nutrition fields.
     */
    override fun onStart() {
        super.onStart()
        if (optionalRecipe.isPresent) {
            val food = optionalRecipe.get()
            nameView.setText(food.foodName.titleDisplay)
            descriptionView.setText(food.foodName.subtitleDisplay)
            categoryView.setText(FoodTypeResolver.titleResId(food.facts.kind))

            val calories = food.facts.calories
            caloriesView.setNumberAsText(calories)

            val i = nutritionInputView
            val macroNutritionValues = food.facts.macroFacts
            val detailedNutritionValues = food.facts.detailedFacts

            i.fatsInput.setNumberAsText(macroNutritionValues.fat)
            i.saturatedFatsInput.setNumberAsText(detailedNutritionValues.fats.saturated)
            i.carbohydratesInput.setNumberAsText(macroNutritionValues.carbs)

            // average of the glycemic index range, or whichever bound is set
            var averageGI: Int? = null
            val glycemicRange = detailedNutritionValues.carbohydrates.glycemicIndex
            if (glycemicRange != null) {
                val high = glycemicRange.max
                val low = glycemicRange.min
                // Integer division rounds down: low 55 and high 70 give (125) / 2 = 62. If both
                // bounds are null, high!! throws.
                averageGI = if (low == null) {
                    high!!
                } else if (high == null) {
                    low
                } else {
                    (high + low) / 2
                }
            }
            i.glycemicIndexInput.setNumberAsText(averageGI)
            i.sugarsInput.setNumberAsText(detailedNutritionValues.carbohydrates.sugar)
            i.fibersInput.setNumberAsText(detailedNutritionValues.carbohydrates.fiber)
            i.proteinsInput.setNumberAsText(macroNutritionValues.protein)
            i.sodiumInput.setNumberAsText(detailedNutritionValues.other.sodium)
            i.gramsInput.setNumberAsText(macroNutritionValues.defaultWeight.grams)
        }
    }

    /**
     * The non-short-circuit `and` makes every validate() run even after an earlier one has failed,
     * so each field is checked on one save attempt.
     */
    override fun canSave(): Boolean {
        var result = true

        val i = nutritionInputView
        result = i.fatsInput.validate() and result
        result = i.saturatedFatsInput.validate() and result
        result = i.carbohydratesInput.validate() and result
        result = i.glycemicIndexInput.validate() and result
        result = i.sugarsInput.validate() and result
        result = i.fibersInput.validate() and result
        result = i.proteinsInput.validate() and result
        result = i.sodiumInput.validate() and result
        result = i.gramsInput.validate() and result

        result = nameView.validate() and result
        result = descriptionView.validate() and result
        result = categoryView.validate() and result
        result = caloriesView.validate() and result

        return result
    }

    /**
     * Only a food passed in through the intent can be deleted; a form that is still being created
     * cannot.
     */
    override fun canDelete(): Boolean =
        optionalRecipe.isPresent
}
