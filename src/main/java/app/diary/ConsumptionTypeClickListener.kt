/*
 * Handles a tap on a meal-type header by passing every consumption of that type to the adapter,
 * together with the header's id.
 */
package app.diary

import android.view.View
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter
import java.util.Collections

class ConsumptionTypeClickListener(
    private val adapter: ConsumptionDiaryAdapter,
    private val consumptionType: ConsumptionType,
    private val itemId: Long
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val dailyNutrients = adapter.dailyNutrients
        // A type with no entry in the map gets an empty list, so the adapter is still updated
        // instead of a lookup failing.
        val consumptions = if (dailyNutrients.consumptionsByType.value.containsKey(consumptionType)) {
            dailyNutrients.consumptionsByType.value.getValue(consumptionType)
        } else {
            Collections.emptyList()
        }
        adapter.updateConsumptions(consumptions, itemId)
    }
}
