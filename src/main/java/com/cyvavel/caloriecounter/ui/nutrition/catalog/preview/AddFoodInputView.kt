/*
 * Drives an add-food input panel with a date field, a meal-type icon, an amount field and a
 * confirm button. The date and meal type live in DailyDateViewModel LiveData; observers mirror
 * them into the field and icon, and the date picker writes back into the model. AmountTextWatcher
 * checks every amount edit. It reports accepted or clamped values through onValueChanged and shows
 * or hides the confirm button. The view's context is cast to LifecycleOwner, so it must be one.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.init.RelativeDateFormatter
import app.util.AppUtils
import app.common.CommonHelpers
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.ui.common.DatePickerFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.DailyDateViewModel.Companion.withCurrentTime
import com.cyvavel.caloriecounter.ui.utils.ViewUtils
import org.joda.time.LocalDate
import util.either.DateSelectionTracker
import java.util.Locale

class AddFoodInputView(
        view: View,
        @param:StringRes labelRes: Int,
        internal val viewModel: DailyDateViewModel,
        val fragmentManager: FragmentManager
) {
    val context = view.context
    private val dateFormatter = RelativeDateFormatter(context)

    /** Shows the selected date; the date picker changes it. */
    val dateInput: EditText
    val typeIcon: ImageView
    val amountEditText: EditText
    val valueLabel: TextView
    val confirmButton: Button

    /**
     * Upper limit for the amount; edits above it are replaced by this value.
     */
    var maxAmount = MAX_AMOUNT

    var onValueChanged: Function1<Double, Unit>? = null
    var onDismissListener: Function0<Unit>? = null
    val amountWatcher: TextWatcher = AmountTextWatcher(this)

    /**
     * Parses the field and rounds with roundToTwoDecimals; any parse error, for example "abc",
     * yields absent.
     */
    val optionalAmount: Optional<Double>
        get() {
            return try {
                Optional.fromNullable(CommonHelpers.roundToTwoDecimals(amountEditText.text.toString().toDouble()))
            } catch (e: Exception) {
                Optional.absent()
            }
        }

    init {
        dateInput = view.findViewById(R.id.input_view_date_amount)
        typeIcon = view.findViewById(R.id.input_view_date_type_icon)
        amountEditText = view.findViewById(R.id.input_view_date_edit_text)
        valueLabel = view.findViewById(R.id.input_view_date_value_label)
        confirmButton = view.findViewById(R.id.input_view_date_confirm_button)

        // With TYPE_NULL no keyboard opens for the date field, so its text changes only through
        // the date observer.
        dateInput.inputType = InputType.TYPE_NULL
        dateInput.onFocusChangeListener = AddFoodInputFocusListener(this)
        dateInput.setOnClickListener { showDatePicker() }
        confirmButton.text = context.getString(labelRes)
        confirmButton.setOnClickListener { onDismissListener?.invoke() }

        // Both observers stop with the context's lifecycle. They use !!, so a null date or meal
        // type posted to the model throws.
        viewModel.date.observe(context as LifecycleOwner, FunctionObserver { date -> dateInput.setText(dateFormatter.formatDate(date!!)) })
        viewModel.consumptionType.observe(context, FunctionObserver { type ->
            when (type!!) {
                ConsumptionType.BREAKFAST -> ViewUtils.setImageOrClear(typeIcon, R.drawable.ic_breakfast_black_24dp)
                ConsumptionType.LUNCH -> ViewUtils.setImageOrClear(typeIcon, R.drawable.ic_lunch_black_24dp)
                ConsumptionType.DINNER -> ViewUtils.setImageOrClear(typeIcon, R.drawable.ic_dinner_black_24dp)
                ConsumptionType.SNACK -> ViewUtils.setImageOrClear(typeIcon, R.drawable.ic_snack_black_24dp)
            }
        })

        amountEditText.addTextChangedListener(amountWatcher)
        typeIcon.setOnClickListener(PreviewClickListener(this, 0))
    }

    /**
     * Only opens when the host is at least RESUMED, so no dialog is shown while it is paused or
     * stopped.
     */
    fun showDatePicker() {
        val owner = context as LifecycleOwner
        val state = owner.lifecycle.currentState
        if (state >= Lifecycle.State.RESUMED) {
            val value = viewModel.date.value
            // Falls back to the tracker's current date when the model holds no date yet.
            val selectedDate = value ?: DateSelectionTracker.currentDate().toDate()

            val pickerDate = selectedDate.withCurrentTime()

            // The picked date goes into the model, and the observer in init then shows it in
            // dateInput.
            val onDatePicked: (LocalDate) -> Unit = { changedDate ->
                val date = changedDate.toDate()
                viewModel.date.value = date
            }
            val initialDate = LocalDate(pickerDate)
            val datePicker = DatePickerFragment()
            datePicker.listener = DatePickerFragment.DatePickedListener(onDatePicked)
            datePicker.date = initialDate
            datePicker.show(fragmentManager, "datePickDialog")
        }
    }

    /**
     * Formats with no decimals, so 12.6 becomes "13". Above maxAmount it clears the field, shows
     * the value as a hint and returns false. Otherwise it writes the text and moves the cursor to
     * its end.
     */
    internal fun applyAmount(amount: Double): Boolean {
        val stringValue = String.format(Locale.getDefault(), "%.0f", amount)
        if (amount > maxAmount) {
            amountEditText.setText(null)
            amountEditText.hint = stringValue
            return false
        } else {
            amountEditText.setText(stringValue)
            amountEditText.setSelection(amountEditText.text.length)
            return true
        }
    }

    private class AmountTextWatcher internal constructor(
            private val owner: AddFoodInputView
    ) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(editable: Editable) {
            // An empty field hides the button and shows the greater-than-zero hint.
            if (Strings.isNullOrEmpty(editable.toString())) {
                hideConfirmButton(owner)
                owner.amountEditText.setHint(R.string.title_hint_must_be_greater_than_zero)
                return
            }
            val optionalValue = owner.optionalAmount

            // Text that does not parse is replaced by maxAmount and the button is shown.
            if (AppUtils.isAbsent(optionalValue)) {
                owner.onValueChanged?.invoke(owner.maxAmount)

                owner.applyAmount(owner.maxAmount)
                HelperUtils.showButtonAnimated(owner.confirmButton)
                return
            }

            val value = optionalValue.get()
            if (value <= 0) {
                hideConfirmButton(owner)
                return
            }

            // Example with maxAmount 1000: typing 1500 reports 1000 and applyAmount writes "1000".
            // That edit fires this watcher again, and since 1000 is not above the limit it shows
            // the button and reports 1000 a second time.
            if (value > owner.maxAmount) {
                owner.onValueChanged?.invoke(owner.maxAmount)

                owner.applyAmount(owner.maxAmount)
            } else {
                HelperUtils.showButtonAnimated(owner.confirmButton)
                owner.onValueChanged?.invoke(value)
            }
        }
    }

    companion object {
        private val MAX_AMOUNT = 1000.0

        /**
         * Animates only a visible button, so repeated calls do not replay the scale-down.
         * INVISIBLE keeps the button's layout space.
         */
        private fun hideConfirmButton(view: AddFoodInputView) {
            val confirmButton = view.confirmButton
            if (confirmButton.visibility == View.VISIBLE) {
                confirmButton.startAnimation(
                        AnimationUtils.loadAnimation(confirmButton.context, R.anim.scale_down))
                confirmButton.visibility = View.INVISIBLE
            }
        }
    }
}
