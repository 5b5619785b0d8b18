/*
 * A card listing four meal types. For each type, its label, edit view and min view all report that
 * ConsumptionType to one click handler. The handler is set later with
 * setOnConsumptionTypeClickListener, and until then clicks do nothing.
 */
package com.cyvavel.caloriecounter.ui.date.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.ui.billing.FunctionClickListener

class HomeConsumptionTypeView(context: Context, attrs: AttributeSet?) : CardView(context, attrs, 0) {
	val breakfastTv: TextView
	val lunchTv: TextView
	val dinnerTv: TextView
	val snackTv: TextView
	/**
	 * Read at click time rather than at bind time, so a listener set after construction still gets
	 * clicks from views bound in init.
	 */
	private var clickListener: ((ConsumptionType) -> Unit)? = null
	
	init {
		val view = LayoutInflater.from(context).inflate(R.layout.view_home_consumption_type, this, true)
		breakfastTv = view.findViewById(R.id.breakfast)
		bindType(ConsumptionType.BREAKFAST, breakfastTv, view.findViewById(R.id.breakfast_edit2), view.findViewById(R.id.breakfast_min))
		
		lunchTv = view.findViewById(R.id.lunch)
		bindType(ConsumptionType.LUNCH, lunchTv, view.findViewById(R.id.lunch_edit2), view.findViewById(R.id.lunch_min))
		
		dinnerTv = view.findViewById(R.id.dinner)
		bindType(ConsumptionType.DINNER, dinnerTv, view.findViewById(R.id.dinner_edit2), view.findViewById(R.id.dinner_min))
		
		snackTv = view.findViewById(R.id.snack)
		bindType(ConsumptionType.SNACK, snackTv, view.findViewById(R.id.snack_edit2), view.findViewById(R.id.snack_min))
	}
	
	/**
	 * One FunctionClickListener, given 1, is built per type and shared by all of that type's
	 * views, so each of them reports the same ConsumptionType.
	 */
	fun bindType(consumption: ConsumptionType, vararg views: View) {
		val listener = FunctionClickListener(1) {
			clickListener?.invoke(consumption)
		}
		for (view in views) {
			view.setOnClickListener(listener)
		}
	}
	
	fun setOnConsumptionTypeClickListener(listener: (ConsumptionType) -> Unit) {
		clickListener = listener
	}
	
	companion object {
		const val DEFAULT_INDEX = 0
	}
}
