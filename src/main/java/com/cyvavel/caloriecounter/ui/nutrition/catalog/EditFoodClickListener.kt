/*
 * Dialog button listener that opens NewCustomFoodActivity to edit the given food and then
 * dismisses the dialog.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog

import android.app.Activity
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.NewCustomFoodActivity

class EditFoodClickListener(private val food: Food, context: FragmentActivity)
	: DialogInterface.OnClickListener {
	private val context: Activity = context

	override fun onClick(dialog: DialogInterface?, which: Int) {
		// Both branches differ only in the flag passed, which equals food.facts.isDetailed.
		if (food.facts.isDetailed) {
			NewCustomFoodActivity.IntentLauncher.start(context as FragmentActivity, true, food)
		} else {
			NewCustomFoodActivity.IntentLauncher.start(context as FragmentActivity, false, food)
		}
		// Dismissal runs after the launch; a null dialog throws here.
		dialog!!.dismiss()
	}
}
