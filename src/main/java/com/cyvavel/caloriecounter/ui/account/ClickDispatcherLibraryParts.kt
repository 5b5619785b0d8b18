package com.cyvavel.caloriecounter.ui.account

import android.app.AlertDialog
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.ui.common.nutrition.display.DismissDialogClickListener
import com.cyvavel.caloriecounter.ui.common.nutrition.display.NutritionViewItem
import com.cyvavel.caloriecounter.ui.date.calendar.CalendarFragment

/**
 * The branches R8 merged into ClickDispatcher from two other click lambdas that nothing builds:
 * an older NutritionViewItem info dialog (NutritionViewItem has its own) and a click on a
 * calendar DaysAdapter day (CalendarFragment has no such adapter). Kept out of the build.
 */
object ClickDispatcherLibraryParts {
    fun onClick(kind: Int, target: Any, argument: Any) {
        when (kind) {
            1 -> {
                val item = target as NutritionViewItem
                AlertDialog.Builder(item.context)
                    .setTitle(item.title)
                    .setMessage(argument as String)
                    .setPositiveButton(2131886517, DismissDialogClickListener())
                    .create()
                    .show()
            }
            // Any kind other than 0 or 1 treats target as a DayViewHolder and argument as that day's
            // MutableDailyNutrients. Nothing happens when no dayClickListener is set.
            else -> {
                (target as CalendarFragment.DaysAdapter.DayViewHolder).dayClickListener
                    ?.onDayClicked(target, argument as MutableDailyNutrients)
            }
        }
    }
}
