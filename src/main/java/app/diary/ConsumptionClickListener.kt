/*
 * Handles a tap on a single consumption row by asking the adapter to update with a one-item list
 * holding that consumption, together with the row's id.
 */
package app.diary

import android.view.View
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter

class ConsumptionClickListener(
    private val adapter: ConsumptionDiaryAdapter,
    private val consumption: Consumption,
    private val itemId: Long
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val list = listOf(consumption)
        adapter.updateConsumptions(list, itemId)
    }
}
