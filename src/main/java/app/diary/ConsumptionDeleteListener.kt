/*
 * Deletes a consumption after the user confirms in the dialog. It removes the consumption from the
 * adapter's daily nutrients and its rows from the list, then removes it from storage. Finally it
 * lowers the day's totals in the view model.
 */
package app.diary

import android.content.DialogInterface
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter.ConsumptionRow
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter.ConsumptionTypeRow
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter.RowItem.RowType
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment

class ConsumptionDeleteListener(
    private val fragment: ConsumptionDiaryFragment,
    private val consumption: Consumption
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val adapter = fragment.adapter
        val dailyNutrients = adapter.dailyNutrients
        val consumptionRemoved = dailyNutrients.removeConsumption(consumption)

        val rows = adapter.rows

        // When removeConsumption returns true, the header row for that meal type is removed as
        // well.
        if (consumptionRemoved) {
            val rowTypeIndex = rows.indexOfFirst {
                it.type() == RowType.CONSUMPTION_TYPE && (it as ConsumptionTypeRow).consumptionType == consumption.consumptionType
            }
            rows.removeAt(rowTypeIndex)
            adapter.notifyItemRemoved(rowTypeIndex)
        }

        // This index is looked up after any header row has been removed, so it already reflects
        // the shifted list.
        val consumptionRowIndex = rows.indexOfFirst { it.type() == RowType.CONSUMPTION && (it as ConsumptionRow).consumption == consumption }

        rows.removeAt(consumptionRowIndex)
        adapter.notifyItemRemoved(consumptionRowIndex)

        val viewModel = fragment.viewModel
        viewModel.consumptionWriter.removeConsumption(consumption)

        // Subtract the removed consumption from the day's totals
        val nutritionFacts = viewModel.factsLiveData.value!!
        val facts = consumption.facts.macroFacts
        // For example, a day total of 2000 kcal minus a 350 kcal consumption gives 1650; fat,
        // carbs, protein and grams are reduced the same way.
        val calories = nutritionFacts.calories - facts.calories
        val fatMass = nutritionFacts.fat - facts.fat
        val carbohydrates = nutritionFacts.carbs - facts.carbs
        val protein = nutritionFacts.protein - facts.protein
        val weight = nutritionFacts.grams - facts.grams
        viewModel.factsLiveData.setValue(MacroNutritionFacts.createSimple(calories, fatMass, carbohydrates, protein, weight))
    }
}
