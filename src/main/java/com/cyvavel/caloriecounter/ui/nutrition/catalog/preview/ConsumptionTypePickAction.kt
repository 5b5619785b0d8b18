/*
 * Callback for ConsumptionTypePickerDialog that stores the chosen meal type in the owner's view
 * model, where the owner's observer swaps the icon, then closes the dialog.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType

internal class ConsumptionTypePickAction internal constructor(
        private val owner: AddFoodInputView) : Function2<ConsumptionTypePickerDialog, ConsumptionType, Unit> {
    override fun invoke(dialog: ConsumptionTypePickerDialog, selectedType: ConsumptionType): Unit {
        owner.viewModel.consumptionType.value = selectedType
        dialog.dismiss()
    }
}
