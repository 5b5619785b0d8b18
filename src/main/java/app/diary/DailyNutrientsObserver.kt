/*
 * Rebuilds the whole diary list whenever new daily nutrients arrive. The old rows are cleared and
 * the removal is announced. The rows are then rebuilt in map order, with each meal-type header
 * followed by its consumptions, and the insertion is announced. Once the day holds two or more
 * consumptions, a delayed task may be scheduled.
 */
package app.diary

import android.os.Handler
import androidx.lifecycle.Observer
import app.ui.dispatch.SwitchRunnable
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter.ConsumptionRow
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter.ConsumptionTypeRow
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment

class DailyNutrientsObserver(
    private val fragment: ConsumptionDiaryFragment
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val dailyNutrients = t as MutableDailyNutrients
        val adapter = fragment.adapter
        val rows = adapter.rows

        // The size is captured before clearing, because the removal notice needs the old count.
        val removedItems = rows.size
        rows.clear()
        adapter.notifyItemRangeRemoved(0, removedItems)

        val entrySet = dailyNutrients.consumptionsByType.value.entries.iterator()

        // One header row per consumption type, followed by its consumptions
        while (true) {
            if (!entrySet.hasNext()) {
                break
            } else {
                val next = entrySet.next()
                val consumptionType = next.key
                val consumptions = next.value

                // Every row takes a fresh id from the adapter's counter, so ids keep growing
                // across rebuilds and are never reused. For example, with nextId at 0, breakfast
                // with two entries and lunch with one give ids 0 to 4, and nextId ends at 5.
                var nextId = adapter.nextId
                adapter.nextId = nextId + 1

                rows.add(ConsumptionTypeRow(nextId, consumptionType))
                for (consumption in consumptions) {
                    nextId = adapter.nextId
                    adapter.nextId = nextId + 1

                    rows.add(ConsumptionRow(nextId, consumption))
                }
            }
        }

        adapter.dailyNutrients = dailyNutrients
        adapter.notifyItemRangeInserted(0, rows.size)

        // The delayed task is posted only while the "isHistoryAdditionalOptionsExplained"
        // preference is still false, and it runs 500 ms later on the handler of the calling
        // thread.
        if (fragment.adapter.dailyNutrients.consumptions.size >= 2) {
            val context = fragment.context!!
            if (!TutorialPreferences.getPreferences(context).getBoolean("isHistoryAdditionalOptionsExplained", false)) {
                val uiExecutor = Handler()
                uiExecutor.postDelayed(SwitchRunnable(fragment, 16), 500L)
            }
        }
    }
}
