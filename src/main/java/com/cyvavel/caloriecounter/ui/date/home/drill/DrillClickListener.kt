/*
 * A single click listener that picks its action from an integer kind. Kind 0 passes a tap on a
 * nutrient list row to that row's item click listener, and kind 1 opens the food display screen
 * for a diary consumption. Any other kind shows a dialog with a water intake message. viewHolder
 * and payload are untyped and are cast inside onClick, so each kind expects particular types from
 * whoever builds the listener.
 */
package com.cyvavel.caloriecounter.ui.date.home.drill

import android.app.AlertDialog
import android.view.View
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryAdapter
import com.cyvavel.caloriecounter.ui.date.diary.ConsumptionDiaryFragment
import com.cyvavel.caloriecounter.ui.date.home.waterview.HomeWaterContainerView
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.DismissClickListener

class DrillClickListener(
    val kind: Int,
    val viewHolder: Any?,
    val payload: Any?
): View.OnClickListener {
    // Opens the consumption details; the last argument is not used.
    constructor(
        adapter: ConsumptionDiaryAdapter,
        consumption: Consumption,
        ignored: Long) : this(1, adapter, consumption)

    override fun onClick(widget: View) {
        // Each branch casts viewHolder and payload without checks, so passing the wrong types for
        // a kind fails with a ClassCastException at click time.
        when(kind) {
            0 -> {
                val holder = viewHolder as FoodNutrientAdapter.FoodNutrientViewHolder
                val consumption = payload as Consumption
                val listener = holder.itemClickListener
                // When the holder has no item click listener, the tap does nothing.
                listener?.onItemClick(holder, consumption)
            }
            1 -> {
                val adapter = viewHolder as ConsumptionDiaryAdapter
                val consumption = payload as Consumption
                // The adapter's host must be a ConsumptionDiaryFragment that is still attached,
                // because requireContext throws when there is no context.
                val context = (adapter.host as ConsumptionDiaryFragment).requireContext()
                FoodDisplayActivity.Router.start(context, consumption, 1, null)
            }
            else -> {
                val view = viewHolder as HomeWaterContainerView
                AlertDialog.Builder(view.context)
                    .setTitle(R.string.water_intake_health_effect_header)
                    .setMessage((payload as Array<*>)[1] as String)
                    .setPositiveButton(R.string.all_ok, DismissClickListener(2))
                    .create()
                    .show()
            }
        }
    }
}
