/*
 * Dispatches a click to one of four actions chosen by kind, casting owner to whatever type that
 * kind expects, so a kind and owner that don't match throw ClassCastException. Kind 0 opens a
 * weight type picker seeded with the recipe view model's current type and writes the picked type
 * back into that model. Kind 1 calls an adapter's add callback, kind 2 closes a food type picker,
 * and any other kind confirms and closes a ConfirmDialogFragment.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.custom

import android.os.Bundle
import android.view.View
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType

class ActionClickListener(private val owner: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            // open the weight type picker of a composite recipe
            0 -> {
                val fragment = owner as CompositeRecipeFragment
                val viewModel: CompositeRecipeViewModel = fragment.compositeRecipeViewModel
                // With no weight type set yet, RAW_WEIGHT is sent so the picker still has a row to
                // preselect.
                val existingWeightType = viewModel.weightType.value ?: WeightType.RAW_WEIGHT
                val dialog = WeightTypePickerDialog()
                val args = Bundle()
                // Only the enum name goes into the arguments; the dialog turns it back into a
                // WeightType with valueOf.
                args.putString(
                    WeightTypePickerDialog.WEIGHT_TYPE_KEY,
                    existingWeightType.name
                )
                dialog.arguments = args
                // Runs when a row is tapped: it sets the LiveData, which notifies observers, and
                // then closes the picker.
                val pickListener = { picker: WeightTypePickerDialog, weightType: WeightType ->
                    viewModel.weightType.value = weightType
                    picker.dismiss()
                }
                dialog.onWeightTypePicked = pickListener
                dialog.showPicker(fragment.parentFragmentManager)
            }
            // add button of the composite recipe list
            1 -> {
                val adapter = owner as CompositeRecipeAdapter
                adapter.onAddClick?.invoke()
            }

            // close button of the food type picker
            2 -> {
                val d = owner as FoodTypePickerDialog
                d.dismiss()
            }

            // confirm button of the confirm dialog
            else -> {
                val d = owner as ConfirmDialogFragment
                // Calls onConfirm before dismiss, so the caller learns of the choice while the
                // dialog is still attached.
                d.onConfirm?.invoke(true)
                d.dismiss()
            }
        }
    }
}
