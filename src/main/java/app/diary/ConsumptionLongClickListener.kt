package app.diary

import android.view.View
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment

class ConsumptionLongClickListener(
    private val adapter: ConsumptionDiaryAdapter,
    private val consumption: Consumption,
    itemId: Long
) : View.OnLongClickListener {

    /**
     * Requires the adapter's fragment to be a ConsumptionDiaryFragment. Shows a dialog with the
     * food name. One button has no listener and only closes it; the other deletes through
     * ConsumptionDeleteListener. Returning true consumes the long press.
     */
    override fun onLongClick(v: View?): Boolean {
        val diaryFragment = adapter.fragment as ConsumptionDiaryFragment

        val alertDialogBuilder = androidx.appcompat.app.d_2.a_2(diaryFragment.requireActivity())
        val alertDialog = alertDialogBuilder.a

        alertDialog.d = alertDialog.a.getText(2131886593)
        alertDialog.f = consumption.foodName.displayName()

        alertDialogBuilder.b(2131886502, null)

        val resId = 2131886705
        val listener = ConsumptionDeleteListener(diaryFragment, consumption)
        alertDialogBuilder.c(resId, listener)
        alertDialogBuilder.d()
        return true
    }
}
