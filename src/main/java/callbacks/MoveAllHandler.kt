package callbacks

import app.diary.ConsumptionDeleteListener
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
import com.cyvavel.caloriecounter.ui.date.diary.MoveConsumptionDialog

/**
 * Moves a whole meal ([consumptions]) for [fragment]: MoveConsumptionDialog saves the copies on the
 * new day, then this takes the originals out of the diary and the repository.
 */
class MoveAllHandler(
    val fragment: ConsumptionDiaryFragment,
    val consumptions: List<Consumption>
) : MoveConsumptionDialog.MoveAllCallback {
    override fun invoke() {
        // A copy of the list: deleting changes the day's lists the meal's consumptions came from.
        for (consumption in ArrayList(consumptions)) {
            ConsumptionDeleteListener(fragment, consumption).onClick(null, 0)
        }
    }
}
