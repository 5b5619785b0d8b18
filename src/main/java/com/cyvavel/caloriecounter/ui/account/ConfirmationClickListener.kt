package com.cyvavel.caloriecounter.ui.account

import android.content.DialogInterface
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.UpdateConsumptionFragment

/**
 * The confirming button of a delete dialog; [kind] picks what is deleted. Kind 1: [target] is the
 * Consumption that [owner], an UpdateConsumptionFragment, shows; it is removed and the screen
 * closes.
 */
class ConfirmationClickListener(
    private val kind: Int,
    private val owner: Any,
    private val target: Any,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> {
                val fragment = owner as UpdateConsumptionFragment
                fragment.foodSelectedViewModel.consumableRepository.removeConsumption(target as Consumption)
                fragment.closeFragment()
            }
        }
    }
}
