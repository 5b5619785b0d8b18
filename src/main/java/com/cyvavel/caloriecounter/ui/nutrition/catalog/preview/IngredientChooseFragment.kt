/*
 * Adapts the base food display for picking a recipe ingredient. The date and type inputs are
 * hidden, the amount field and its label are re-centred as a packed chain, and the confirm button
 * gets an add icon. Confirming returns the food, scaled to the entered amount, to the calling
 * activity and finishes it.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Food

/*
 * Displays a food that can be chosen as an ingredient
 * The chosen food, with the entered weight, is returned as the activity result
 */
class IngredientChooseFragment : FoodDisplayFragment() {

    override val weightLimit: Double get() {
        return 35_00.0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        inputView.dateInput.visibility = View.GONE
        inputView.typeIcon.visibility = View.GONE

        // Wrap-content width lets the packed chain below size and centre the field by its content.
        inputView.amountEditText.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        inputView.amountEditText.requestLayout()

        val constraintLayout = inputView.amountEditText.parent as ConstraintLayout

        // Cloning copies the layout's current constraints, so the clearing and reconnecting below
        // affect only the amount field and its label.
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)

        val amountInput = inputView.amountEditText
        constraintSet.clear(amountInput.id)
        val amountLabel = inputView.valueLabel
        constraintSet.clear(amountLabel.id)

        //centers the input field horizontally
        constraintSet.connect(amountInput.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        constraintSet.connect(amountInput.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)

        // input and label form a packed horizontal chain
        constraintSet.createHorizontalChain(
            ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            intArrayOf(amountInput.id, amountLabel.id), null, ConstraintSet.CHAIN_PACKED
        )
        constraintSet.applyTo(constraintLayout)


        val addDoneButton = inputView.confirmButton
        var drawable = ContextCompat.getDrawable(addDoneButton.context, R.drawable.ic_add_white_24dp)
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the icon stays invisible.
        drawable?.setBounds(0, 0, 60, 60)
        addDoneButton.setCompoundDrawables(drawable, null, null, null)

        // Needs the consumable to be a Food and an amount to be present; the result is put under
        // the key food_result with RESULT_OK.
        inputView.onDismissListener = {
            val resultIntent = Intent()
            val addedFood = (foodSelectedViewModel.consumable as Food)
                .withWeightGrams<Food>(inputView.optionalAmount.get()!!)

            resultIntent.putExtra("food_result", addedFood)

            requireActivity().setResult(Activity.RESULT_OK, resultIntent)
            requireActivity().finish()
        }

        //hide the buttons of the ingredient list
        with(ingredientDisplay.ingredientAdapter) {
            // Setting the flag alone does not redraw rows already bound, hence the full refresh.
            hideButtons = true
            notifyDataSetChanged()
        }

        return root
    }

}
