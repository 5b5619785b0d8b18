/*
 * Moves one consumption, or a group of them, to another day that the user picks from a 31-entry
 * day picker centred on today. onCreateDialog fills the picker and the map from picker index to
 * date, and shows the grams field only when the arguments carry "grams". On OK, onClick saves
 * copies dated to the chosen day through the view model's writer. When that day is the shown day,
 * it also adds their facts and rows to the list. It then dismisses and calls the single or
 * move-all callback. Closing by cancel, dismiss or back calls clearRowSelection, which unselects
 * the row held by rowCallback.
 */
package com.cyvavel.caloriecounter.ui.date.diary

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import callbacks.MoveAllHandler
import callbacks.SingleMoveHandler
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.NewConsumption
import com.cyvavel.caloriecounter.core.macronutrition.facts.Weight
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils
import com.cyvavel.caloriecounter.ui.common.RangeTextWatcher
import app.diary.RowRefreshTask
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import util.either.DateSelectionTracker

class MoveConsumptionDialog : DialogFragment(), DialogInterface, View.OnClickListener {
	/**
	 * Created with the dialog but attached to the grams field only in single-move mode, so
	 * move-all never changes the OK state through it.
	 */
	private val rangeWatcher = GramsWatcher(this)

	/** Enables OK only for grams above 0 and up to 1000 (RangeTextWatcher does the check). */
	class GramsWatcher(val dialog: MoveConsumptionDialog) : RangeTextWatcher()
	
	/**
	 * Must be set before OK is pressed in single-move mode. onClick casts it to SingleMoveHandler,
	 * and when it is null, OK does nothing.
	 */
	var singleMoveCallback: MoveSingleCallback? = null
	/**
	 * Used only when the grams field is hidden. onClick casts it to MoveAllHandler.
	 */
	var moveAllCallback: MoveAllCallback? = null
	/**
	 * Cast to RowRefreshTask in clearRowSelection. When it is null, closing leaves row selection
	 * alone.
	 */
	var rowCallback: RowCallback? = null
	
	lateinit var titleTv: TextView
	lateinit var gramsTv: TextView
	lateinit var dayPicker: NumberPicker
	lateinit var gramsEt: EditText
	lateinit var okButton: Button
	/**
	 * Keys 0..30 hold the dates shown at picker values 1..31.
	 */
	lateinit var numberPickerDates: HashMap<Int, Date>
	
	// Picker values start at 1 while the date map is keyed from 0
	val selectedDate: Date
		get() = numberPickerDates[dayPicker.value - 1]!!
	
	interface MoveSingleCallback {
		operator fun invoke(grams: Double)
	}
	
	interface MoveAllCallback {
		operator fun invoke()
	}
	
	interface RowCallback {
		operator fun invoke()
	}
	
	fun show(manager: FragmentManager) {
		super.show(manager, MoveConsumptionDialog::class.java.simpleName)
	}
	
	/**
	 * Cancels the underlying dialog, then clears the row selection.
	 */
	override fun cancel() {
		dialog!!.cancel()
		clearRowSelection()
	}
	
	override fun dismiss() {
		super.dismiss()
		clearRowSelection()
	}
	
	override fun onCancel(dialog: DialogInterface) {
		super.onCancel(dialog)
		clearRowSelection()
	}
	
	/**
	 * The grams field's visibility, set in onCreateDialog, picks the mode, not which callback is
	 * set.
	 */
	override fun onClick(v: View) {
		if (gramsEt.visibility == View.VISIBLE) {
			// Empty or non-numeric text gives absent, so OK leaves the dialog open and nothing is
			// saved.
			val parsed: Optional<Double> = try {
				Optional.of(gramsEt.text.toString().toDouble())
			} catch (e: Exception) {
				Optional.absent()
			}
			val callback = singleMoveCallback
			if (parsed.isPresent && callback != null) {
				val grams = parsed.get()
				val date = selectedDate
				callback as SingleMoveHandler
				val fragment = callback.fragment
				// Only the first consumption is used as the template. The copy keeps its type but
				// takes the entered weight and chosen date.
				val existingConsumption: Consumption = callback.consumptions[0]
				val viewModel = fragment.viewModel
				// Exactly 100 g uses the shared weight instance
				val weight = if (100.0 == grams) Weight.HUNDRED else Weight(grams)
				val newConsumption: NewConsumption = existingConsumption.toNewConsumption(existingConsumption.consumptionType, weight, date)
				// Saved as a new consumption. The original stays until the callback runs.
				val savedConsumption: Consumption = viewModel.consumptionWriter.createConsumption(newConsumption)
				var movedConsumption: Consumption? = null
				// Only moves into the shown day change its facts and add a row to the list. Moves
				// to other days are saved only.
				if (TimeAndRoundingUtils.isSameDate(date, DateSelectionTracker.currentDate().toDate())) {
					// Adds the saved copy's facts, which reflect the newly entered weight.
					viewModel.factsLiveData.value = viewModel.factsLiveData.value!!.plus(savedConsumption.facts.macroFacts)
					movedConsumption = savedConsumption
				}
				if (movedConsumption != null) {
					fragment.adapter.addConsumption(movedConsumption)
				}
				dismiss()
				// Then the original leaves its day; dismiss first, while the row is still listed.
				callback(grams)
			}
		} else {
			val callback = moveAllCallback
			if (callback != null) {
				val date = selectedDate
				callback as MoveAllHandler
				val fragment = callback.fragment
				val viewModel = fragment.viewModel
				val existingConsumptions: List<Consumption> = callback.consumptions
				// Each copy keeps its own type and weight and takes only the new date.
				val newConsumptions: List<NewConsumption> = existingConsumptions.map {
					it.toNewConsumption(it.consumptionType, it.facts.weight, date)
				}
				var movedConsumptions: List<Consumption> = newConsumptions.map { viewModel.consumptionWriter.createConsumption(it) }
				if (TimeAndRoundingUtils.isSameDate(date, DateSelectionTracker.currentDate().toDate())) {
					// The shown day's facts are added from the original consumptions, whose weights
					// are copied unchanged.
					viewModel.factsLiveData.value = viewModel.factsLiveData.value!!.plus(app.internal.h.sumFacts(existingConsumptions))
				} else {
					// Copies on other days get no rows, so the adapter loop below is skipped.
					movedConsumptions = emptyList()
				}
				if (movedConsumptions.isNotEmpty()) {
					for (consumption in movedConsumptions) {
						fragment.adapter.addConsumption(consumption)
					}
				}
				dismiss()
				callback()
			}
		}
	}
	
	/**
	 * Builds the view, the picker entries and the grams field from the arguments, then returns an
	 * AlertDialog wrapping them.
	 */
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val builder = AlertDialog.Builder(requireContext())
		val view = requireActivity().layoutInflater.inflate(R.layout.layout_move_consumption, null)
		view.findViewById<View>(R.id.dialog_cancel).setOnClickListener { cancel() }
		okButton = view.findViewById(R.id.dialog_ok)
		okButton.setOnClickListener(this)
		dayPicker = view.findViewById(R.id.date_picker)
		// Taken once, so every label and the preselected entry are measured from the same moment.
		val now = DateTime()
		val prevDate = now.minusDays(15)
		val nextDate = now.plusDays(15)
		val textValues = Array(31) { "" }
		val dates = HashMap<Int, Date>(31)
		val dateFormat: DateFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
		var index = 0
		var selectedValueIndex = -1
		
		var currentDate = prevDate
		// Walks day by day from 15 days back to 15 days ahead, 31 entries. Example: index 15 is
		// today, so selectedValueIndex becomes 16 and the picker opens on today.
		while (currentDate <= nextDate) {
			val date = currentDate.toDate()
			// The three days around now get named labels, and all others show "dd MMM" in the
			// default locale.
			if (TimeAndRoundingUtils.isSameDay(now.minusDays(1), currentDate)) {
				textValues[index] = requireContext().resources.getString(R.string.yesterday)
			} else if (TimeAndRoundingUtils.isSameDay(now, currentDate)) {
				textValues[index] = requireContext().resources.getString(R.string.today)
			} else if (TimeAndRoundingUtils.isSameDay(now.plusDays(1), currentDate)) {
				textValues[index] = requireContext().resources.getString(R.string.tomorrow)
			} else {
				textValues[index] = dateFormat.format(date)!!
			}
			
			dates[index] = date
			
			if (TimeAndRoundingUtils.isSameDay(now, currentDate)) {
				// Adds 1 because picker values start at 1 while indexes start at 0.
				selectedValueIndex = index + 1
			}

			index++
			currentDate = currentDate.plusDays(1)
		}
		
		dayPicker.minValue = 1
		dayPicker.maxValue = 31
		dayPicker.displayedValues = textValues
		dayPicker.value = selectedValueIndex
		// Without wrapping, scrolling stops at the first and last day instead of jumping across
		// the month.
		dayPicker.wrapSelectorWheel = false
		numberPickerDates = dates
		gramsEt = view.findViewById(R.id.grams)
		titleTv = view.findViewById(R.id.consumption_name)
		gramsTv = view.findViewById(R.id.grams_label)
		// "name" is required. The presence of "grams" alone switches the dialog into single-move
		// mode.
		val consumptionName = requireArguments().getString("name")!!
		val grams = if (requireArguments().containsKey("grams")) requireArguments().getDouble("grams") else null
		titleTv.text = consumptionName
		if (grams == null) {
			gramsEt.visibility = View.GONE
			gramsTv.visibility = View.GONE
			// In move-all mode the picker's left and right margins are zeroed, keeping top and
			// bottom, and the layout is redone.
			val marginLayout: ViewGroup.LayoutParams = dayPicker.layoutParams
			if (marginLayout is ViewGroup.MarginLayoutParams) {
				marginLayout.setMargins(0, marginLayout.topMargin, 0, marginLayout.bottomMargin)
				dayPicker.requestLayout()
			}
		} else {
			// Shown with no decimals in the default locale. For example, 150.4 appears as "150".
			gramsEt.setText(String.format(Locale.getDefault(), "%.0f", grams))
			gramsEt.addTextChangedListener(rangeWatcher)
		}
		builder.setView(view)
		val dialog: Dialog = builder.create()
		// A transparent window background leaves only the inflated layout's own drawing visible.
		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		return dialog
	}
	
	/**
	 * Besides toggling the button, it swaps the text between the primary and shadow colours so the
	 * disabled state is visible.
	 */
	fun setOkEnabled(enabled: Boolean) {
		okButton.isEnabled = enabled
		if (enabled) {
			okButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.view_color_primary))
		} else {
			okButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.view_color_shadow))
		}
	}
	
	/**
	 * Looks up the row's current position because the list may have shifted. get() expects the row
	 * to still be in the adapter. It notifies only when the row was selected.
	 */
	fun clearRowSelection() {
		rowCallback?.let { callback ->
			callback as RowRefreshTask
			val fragment = callback.fragment
			val adapter: ConsumptionDiaryAdapter = fragment.adapter
			val updateRowPos = adapter.findRowPosition(callback.row).get()
			val rowItem = adapter.rows[updateRowPos]
			if (rowItem.isSelected) {
				rowItem.isSelected = false
				adapter.notifyItemChanged(updateRowPos)
			}
		}
	}
}
