package callbacks

import app.diary.ConsumptionDeleteListener
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
import com.cyvavel.caloriecounter.ui.date.diary.MoveConsumptionDialog

/**
 * Moves the first of [consumptions] (a diary row) for [fragment]: MoveConsumptionDialog saves the
 * copy on the new day, then this takes the original out of the diary and the repository.
 */
class SingleMoveHandler(
    val fragment: ConsumptionDiaryFragment,
    val consumptions: List<Consumption>
) : MoveConsumptionDialog.MoveSingleCallback {
    override fun invoke(grams: Double) {
        ConsumptionDeleteListener(fragment, consumptions[0]).onClick(null, 0)
    }
}
