package app.diary

import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
import com.cyvavel.caloriecounter.ui.date.diary.MoveConsumptionDialog

/**
 * The diary row a MoveConsumptionDialog was opened from; MoveConsumptionDialog clears its mark when
 * the dialog closes, and invoking this redraws the row if it is still listed.
 */
class RowRefreshTask(
    val fragment: ConsumptionDiaryFragment,
    val row: ConsumptionDiaryAdapter.RowItem
) : MoveConsumptionDialog.RowCallback {
    override fun invoke() {
        val position = fragment.adapter.findRowPosition(row)
        if (position.isPresent) fragment.adapter.notifyItemChanged(position.get())
    }
}
