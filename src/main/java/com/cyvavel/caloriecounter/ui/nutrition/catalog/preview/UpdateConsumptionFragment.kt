/*
 * Edits or deletes a logged Consumption from the food display. saveConsumption rebuilds the
 * consumption with the chosen type, date and weight and updates it in the repository. The delete
 * menu item opens a confirmation dialog whose positive button is handled by
 * ConfirmationClickListener.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils.isSameDate
import com.cyvavel.caloriecounter.ui.account.ConfirmationClickListener
import java.util.Date

/*
 * Displays a consumption that can be updated or deleted
 * Will allow the user to choose the consumption type and weight
 */
class UpdateConsumptionFragment : FoodDisplayFragment(), MenuItem.OnMenuItemClickListener {

    /**
     * The type picker starts from the stored consumption's type, so the consumable must be a
     * Consumption.
     */
    override val currentConsumptionType: ConsumptionType get() {
        return (consumable as Consumption).consumptionType
    }

    override fun saveConsumption(date: Date, weight: Weight) {
        val consumptionType = inputView.viewModel.consumptionType.value!!
        val consumption = (foodSelectedViewModel.applyIngredientWeights() as Consumption)

        val existingDate = consumption.date
        // When isSameDate reports the stored and picked dates alike, the stored Date object is
        // kept, so its time part is not replaced by the picker's value; otherwise the picked date
        // is used.
        val desiredDate = if (isSameDate(existingDate, date)) existingDate else date

        val food = (consumption.consumedFood
            .withWeight<Food>(weight) as Food)

        // Id, label and archived flag carry over unchanged; only the date, type and food differ
        // from the stored consumption.
        val updatedConsumption = Consumption(
            consumption.internalId,
            consumption.label,
            consumption.archived,
            desiredDate,
            consumptionType,
            food
        )

        foodSelectedViewModel.consumableRepository.updateConsumption(updatedConsumption)
    }

    override fun getAnalyticsScreenName(): String {
        return "SCREEN_CONSUMPTION_UPDATE"
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // super runs first, so any items the base class adds come before the consumption menu.
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.consumption_display_menu, menu)

        val menuItem = menu.findItem(R.id.menu_food_delete)
        menuItem.setOnMenuItemClickListener(this)
    }


    override val inputThemeRes: Int get() {
        return R.string.update_consumption
    }


    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId

        // Returning false for other items leaves them to other click handling.
        if (R.id.menu_food_delete == id) {
            deleteConsumption()
            return true
        }

        return false
    }

    private fun deleteConsumption() {
        val consumption = consumable as Consumption

        // dialog for confirming consumption deletion
        AlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.delete_consumed_food_confirm_message)
            setMessage(consumption.foodName.fullName)
            // A null listener still closes the dialog, so cancel just dismisses it without
            // deleting.
            setNegativeButton(R.string.dialog_cancel, null)
            setPositiveButton(R.string.menu_delete, ConfirmationClickListener(
                1, this@UpdateConsumptionFragment, consumption
            ))
        }.show()
    }
}
