package com.cyvavel.caloriecounter.ui.account

import android.app.AlertDialog
import android.view.View
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.ui.common.nutrition.display.DismissDialogClickListener
import com.cyvavel.caloriecounter.ui.common.nutrition.display.NutritionViewItem
import com.cyvavel.caloriecounter.ui.date.calendar.CalendarFragment

/**
 * One listener type serves several views. kind picks how target and argument are cast, and a
 * mismatch throws ClassCastException.
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any kind other than 0 or 1 treats target as a DayViewHolder and argument as that day's
        // MutableDailyNutrients. Nothing happens when no dayClickListener is set.
        when (kind) {
            0 -> {
                // helper must be assigned on the SignInController before this click, or the !!
                // throws.
                @Suppress("UNCHECKED_CAST")
                (target as (GoogleSignInHolder) -> Unit).invoke((argument as SignInController).helper!!)
            }
            1 -> {
                val item = target as NutritionViewItem
                AlertDialog.Builder(item.context)
                    .setTitle(item.title)
                    .setMessage(argument as String)
                    .setPositiveButton(2131886517, DismissDialogClickListener())
                    .create()
                    .show()
            }
            else -> {
                (target as CalendarFragment.DaysAdapter.DayViewHolder).dayClickListener
                    ?.onDayClicked(target, argument as MutableDailyNutrients)
            }
        }
    }
}
