/*
 * Bundles listener callbacks for several screens into one class. Each override casts owner to the
 * fragment or view that registered it and forwards the event there. accept holds the real logic:
 * it adds a chosen food to a composite recipe's ingredients, refuses foods that would make the
 * recipe contain itself, merges repeated foods by weight and then recalculates the recipe weight.
 * The other methods set a date, log tutorial completion, log out after a successful task and rerun
 * validation.
 */
package app.callbacks

import com.cyvavel.caloriecounter.R
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.core.util.Consumer
import prompt.TutorialPrompt
import util.checkCompositeDepth
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.ui.account.AccountLogoutButton
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodNutritionFragment
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.date.DateHeaderView
import com.cyvavel.caloriecounter.ui.date.chart.AddWeightFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CompositeRecipeFragment
import org.joda.time.DateTime
import java.util.Collections
import java.util.HashSet
import java.util.Locale

// kind selects the behaviour of the callbacks that serve more than one caller
// (those callbacks are library internals R8 merged in, kept in ListenerAdapterLibraryParts)
class ListenerAdapter(
    @JvmField val owner: Any?,
    @JvmField val kind: Int
) : AccountLogoutButton.LogoutListener, OnCompleteListener<Any?>, MaterialTextInputView.OnTextChangedListener,
    TutorialPrompt.StateListener, Consumer<Any?>, DateHeaderView.DateChangeListener {

    override fun onDateSelected(time: DateTime) {
        (owner as AddWeightFragment).viewModel.setDate(time)
    }

    override fun accept(value: Any?) {
        // A null food is ignored entirely, and the weight recalculation below is skipped too.
        val food = value as Food?
        val fragment = owner as CompositeRecipeFragment
        if (food != null) {
            val foodId = food.id
            // The labelled run lets a refused food skip only the adding step; the weight
            // recalculation after the block still runs.
            run addIngredient@{
                // The self-containment check applies only when a recipe is present; otherwise the
                // food is added without it.
                if (fragment.optionalRecipe.isPresent) {
                    val recipe = fragment.optionalRecipe.get()!!
                    val canAdd: Boolean
                    val recipeId = recipe.id
                    // A food is refused outright when the recipe's facts are not detailed or when
                    // the food is the recipe itself.
                    if (recipe.facts.isDetailed && recipeId != foodId) {
                        val facts = food.facts
                        val ids: Set<*>
                        // A food without detailed facts nests no other foods, so its id set is
                        // empty.
                        if (!facts.isDetailed) {
                            ids = Collections.emptySet<Any>()
                        } else {
                            val collected = HashSet<Any?>()
                            // gathers the ids of every food nested in the composite food
                            checkCompositeDepth(0, facts as CompositeFoodFacts, collected)
                            ids = collected
                        }
                        // The food is refused when the recipe already appears among its nested
                        // ids, because adding it would put the recipe inside itself.
                        canAdd = !ids.contains(recipeId)
                    } else {
                        canAdd = false
                    }
                    if (!canAdd) {
                        // The refusal message fills the template with the recipe name first and
                        // the food name second.
                        val template = fragment.requireContext().getString(R.string.recipe_ingredient_refused)
                        val message = String.format(
                            Locale.getDefault(), template,
                            recipe.foodName.fullName, food.foodName.fullName
                        )
                        val context = fragment.requireContext()
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        return@addIngredient
                    }
                }
                val adapter = fragment.adapter
                val items = adapter.foods
                // Foods are matched by id, so picking the same food again merges it into the
                // existing row.
                val index = items.indexOfFirst { it.id == foodId }
                if (index != -1) {
                    val existing: Consumable = items[index]
                    val amount = existing.weightGrams
                    // Merged weight is capped at 1000.0 grams: 700 existing plus 400 added gives
                    // 1000, not 1100.
                    val newAmount = Math.min(food.weightGrams + amount, 1000.0)
                    items[index] = existing.withWeightGrams<Food>(newAmount) as Food
                    adapter.notifyItemChanged(index)
                } else {
                    items.add(food)
                    // The new row is appended, so its position is size - 1.
                    adapter.notifyItemInserted(items.size - 1)
                }
                adapter.updateTotalCalories()
                fragment.ingredientsErrorDisplay.error = null
            }
            // RAW_WEIGHT is used when the view model holds no weight type yet.
            val type = fragment.compositeRecipeViewModel.weightType.value ?: WeightType.RAW_WEIGHT
            fragment.recalculateWeight(type, fragment.adapter.ingredients)
        }
    }

    override fun onStateChanged(state: Int) {
        // The finish events are logged only when h.isPromptDone accepts the new state.
        if (app.internal.h.isPromptDone(state)) {
            val fragment: Fragment = owner as FoodTypeFragment
            TutorialPreferences.markFoodCategoryRecipesExplained(fragment.requireContext())
            getAnalytics(fragment.requireContext()).logTimedEvent("TUTORIAL_FINISH_CUSTOM_FOOD_CATEGORY")
            // The overall completion event is logged only if TutorialPreferences reports the tutorial
            // complete after this step has been marked finished.
            if (TutorialPreferences.areTutorialsExplained(fragment.requireContext())) {
                getAnalytics(fragment.requireContext()).logTimedEvent("tutorial_complete")
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val button = owner as AccountLogoutButton
        // A failed task leaves the user logged in and shows no message.
        if (task.isSuccessful) {
            button.logout()
        }
    }

    /**
     * Validation runs again on every text change.
     */
    override fun onTextChanged(view: MaterialTextInputView) {
        (owner as NewBarcodeFoodNutritionFragment).triggerValidation()
    }
}
