/*
 * Handles clicks on the food preview by kind. Kind 0 opens the consumption type picker for an
 * AddFoodInputView target, and any other value opens the billing screen from a FoodDisplayFragment
 * target. A target of the wrong type makes the cast throw.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.os.Bundle
import android.view.View
import com.cyvavel.caloriecounter.ui.billing.BillingActivity

class PreviewClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {

            //open consumption type dialog picker
            0 -> {
                val view = target as AddFoodInputView
                // The picker is pre-selected with the current type's code, which must already be
                // set.
                val consumptionType = view.viewModel.consumptionType.value!!

                val dialog = ConsumptionTypePickerDialog()
                val args = Bundle()
                args.putInt("cons_type", consumptionType.code)
                dialog.arguments = args
                dialog.onTypeSelectedListener = ConsumptionTypePickAction(view)
                dialog.showIn(view.fragmentManager)
            }

            //open the billing screen
            else -> {
                val fragment = target as FoodDisplayFragment

                BillingActivity.ActivityLauncher.start(fragment.requireContext())
            }

        }
    }

}
