/*
 * A dialog that lists ingredients, taken from saved state or from arguments under
 * "cons_ingredients", in a ConsumableIngredientDisplay. Above the list sits a row of step buttons.
 * The chosen step is kept in weightChange and read by the toggle handler. Each ingredient toggle
 * moves that ingredient's weight by the step, rescales its facts and updates its visibility and
 * selection. The rescaled food is then swapped into the display's adapter. The set button passes
 * the display's current ingredients to onConfirm and closes, while cancel closes without
 * reporting.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.sumFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.ConsumableIngredientDisplay
import app.util.AppUtils

class CookedWeightPickerDialog : DialogFragment(), DialogInterface, View.OnClickListener {

    /**
     * The step size shared by the step buttons and the ingredient toggle handler; each toggle
     * reads its value at the moment it fires.
     */
    private var weightChange: WeightChange = WeightChange.GRAMS_50

    private lateinit var ingredientDisplay: ConsumableIngredientDisplay

    fun show(fm: FragmentManager) {
        super.show(fm, CookedWeightPickerDialog::class.java.simpleName)
    }

    override fun cancel() {
        // Requires the dialog to exist, so this works only after onCreateDialog has run.
        dialog!!.cancel()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onClick(view: View) {
        // Hands over the display's current ingredients, including any rescaled ones, before
        // closing.
        onConfirm?.invoke(ingredientDisplay.getIngredients())
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val factory = requireActivity().layoutInflater
        val view: View = factory.inflate(R.layout.alert_cooked_weight_picker, null)
        view.findViewById<View>(R.id.btn_cancel)
            .setOnClickListener { v -> dismiss() }
        view.findViewById<View>(R.id.btn_set)
            .setOnClickListener(this)


        // Every WeightChange value needs a button with its viewId in this layout, since each
        // lookup is held as a non-null View. The current step starts tinted primary and the others
        // white.
        WeightChange.values().forEach {
            val btn: View = view.findViewById(it.viewId)
            if (weightChange == it)
                setTintColor(btn, R.color.colorPrimary)
            else setTintColor(btn, R.color.white)
            // Copies the loop value so each button's listener keeps its own step.
            val change = it
            btn.setOnClickListener {
                // The step pick of ui.date.home.ad.MultiClickListener (kind 1): the tapped step
                // becomes the current one and the buttons are tinted again.
                weightChange = change
                WeightChange.values().forEach { other ->
                    setTintColor(view.findViewById(other.viewId), if (weightChange == other) R.color.colorPrimary else R.color.white)
                }
            }
        }

        ingredientDisplay = view.findViewById(R.id.ingredient_display)
        // Saved state takes priority over arguments; when neither holds the key, the display
        // starts empty.
        val ingredients = savedInstanceState?.getParcelableArrayList<Food>("cons_ingredients")
            ?: arguments?.getParcelableArrayList<Food>("cons_ingredients") ?: emptyList()
        ingredientDisplay.setIngredients(ingredients)

        // A remove toggle passes the step as a positive diff and an add toggle passes it negated,
        // together with the summed grams of all displayed ingredients and 3500.0. For example, a
        // 50 g step gives a diff of 50 on remove and -50 on add.
        ingredientDisplay.ingredientToggleListener = { food, isRemove ->
            val amount = weightChange.inGrams()
            val diff = if (isRemove) amount else -amount
            val originalTotalGrams =
                ingredientDisplay.getIngredients().sumFoodFacts().grams
            var newAmount = AppUtils.adjustIngredientAmount(
                food,
                diff,
                originalTotalGrams,
                3500.0
            )

            val revised = if (newAmount == 100.0) {
                // An amount of exactly 100.0 uses the shared Weight.HUNDRED; any other amount
                // builds a new Weight.
                food.withScaledFacts<Food>(Weight.HUNDRED, true) as Food?
            } else
                food.withScaledFacts<Food>(Weight(newAmount), true) as Food?

            val hiddenIngredient = revised == null
            val newFood = revised ?: food.withPortionFacts<Food>() as Food

            if (hiddenIngredient) {
                // A null rescale marks the ingredient hidden, and it falls back to its portion
                // facts. A remove toggle then hides the row and an add toggle only deselects it; a
                // successful rescale shows and selects the row.
                if (isRemove) {
                    ingredientDisplay.setIngredientVisible(food.id, false)
                } else {
                    ingredientDisplay.setIngredientSelected(food.id, false)
                }
            } else {
                ingredientDisplay.setIngredientVisible(food.id, true)
                ingredientDisplay.setIngredientSelected(food.id, true)
            }

            val adapter = ingredientDisplay.ingredientAdapter
            val adapterFoods = adapter.foods
            var replaced = false
            for (i in adapterFoods.indices) {
                // Only the first entry with the same id is replaced, and the list is refreshed
                // only when a match was found.
                if (adapterFoods[i].id == newFood.id) {
                    adapterFoods[i] = newFood
                    replaced = true
                    break
                }
            }
            if (replaced)
                adapter.notifyDataSetChanged()
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(view)
        val dialog = builder.create()
        // Clears the window's default background so only the inflated layout's own background is
        // drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    private fun setTintColor(view: View, colorResId: Int) {
        // Resolves the color against the view's own context and applies it as one tint for all
        // states.
        view.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(view.context, colorResId)
        )
    }

    /**
     * Held only on this instance, not in arguments or saved state, so it has to be set again after
     * the fragment is recreated.
     */
    var onConfirm: ((List<Food>) -> Unit)? = null
}
