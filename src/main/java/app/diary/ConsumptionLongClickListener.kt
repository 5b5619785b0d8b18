/*
 * Handles a long press on a consumption row by asking the user whether to delete it. The dialog
 * shows the food's full name. The positive button hands the work to ConsumptionDeleteListener, and
 * the negative button does nothing.
 */
package app.diary

import com.cyvavel.caloriecounter.R
import android.view.View
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment

class ConsumptionLongClickListener(
    private val adapter: ConsumptionDiaryAdapter,
    private val consumption: Consumption,
    itemId: Long
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        val diaryFragment = adapter.host as ConsumptionDiaryFragment

        val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(diaryFragment.requireActivity())

        alertDialogBuilder.setTitle(R.string.diary_delete_consumption)
        alertDialogBuilder.setMessage(consumption.foodName.fullName)

        // A null listener means choosing to keep the entry only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(R.string.diary_delete_keep, null)

        val resId = R.string.ok
        val listener = ConsumptionDeleteListener(diaryFragment, consumption)
        alertDialogBuilder.setPositiveButton(resId, listener)
        alertDialogBuilder.show()
        // Returning true marks the long press as consumed.
        return true
    }
}
