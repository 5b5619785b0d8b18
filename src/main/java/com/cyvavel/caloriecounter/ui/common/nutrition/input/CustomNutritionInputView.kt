/*
 * Builds a composite form of nutrient input fields from a layout and reads numeric values back
 * from them. Two styled attributes, both false by default, choose how the fields are wired and
 * whether the glycemic-index field is shown. Wiring goes through linkInputs, which gives one
 * source field a focus listener and a text-change listener built from that source and its
 * dependent fields. Each getter parses its field's text and rounds it, so callers never see raw
 * text.
 */
package com.cyvavel.caloriecounter.ui.common.nutrition.input

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.CallbackBridge
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.common.NutritionFocusListener
import app.common.CommonHelpers

class CustomNutritionInputView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    val fatsInput: MaterialTextInputView
    val saturatedFatsInput: MaterialTextInputView
    val carbohydratesInput: MaterialTextInputView
    val glycemicIndexInput: MaterialTextInputView
    val sugarsInput: MaterialTextInputView
    val fibersInput: MaterialTextInputView
    val proteinsInput: MaterialTextInputView
    val sodiumInput: MaterialTextInputView
    val gramsInput: MaterialTextInputView

    init {
        // Attributes are read and the TypedArray recycled before inflation, because only the two
        // booleans are needed afterwards.
        val array = context.obtainStyledAttributes(attrs, R.styleable.customNutritionInput)
        // When this is false, grams feed every nutrient field directly; when true, grams feed only
        // the three totals, and the sub-values hang off their own total.
        val groupSaturatedGlycemicWithTotal = array.getBoolean(R.styleable.customNutritionInput_groupSaturatedGlycemicWithTotal, false)
        val showGlycemic = array.getBoolean(R.styleable.customNutritionInput_showGlycemic, false)
        array.recycle()

        // Passing this with attachToRoot true puts the layout's children inside this view, so
        // every findViewById below depends on these ids existing in that layout.
        val root = LayoutInflater.from(context).inflate(R.layout.custom_nutrition_input, this, true)
        fatsInput = root.findViewById(R.id.fats)
        saturatedFatsInput = root.findViewById(R.id.saturatedFats)
        carbohydratesInput = root.findViewById(R.id.carbohydrates)
        glycemicIndexInput = root.findViewById(R.id.glycemicIndex)
        sugarsInput = root.findViewById(R.id.sugars)
        fibersInput = root.findViewById(R.id.fibers)
        proteinsInput = root.findViewById(R.id.proteins)
        sodiumInput = root.findViewById(R.id.sodium)
        gramsInput = root.findViewById(R.id.grams)
        // Only the grams field gets a maximum, and it is passed as 1000.
        gramsInput.setMaxValue(1000)

        if (!groupSaturatedGlycemicWithTotal) {
            // The glycemic-index field is left out of every link, so changing grams never reaches
            // it.
            linkInputs(gramsInput, fatsInput, saturatedFatsInput, carbohydratesInput, sugarsInput, fibersInput, proteinsInput, sodiumInput)
        } else {
            // Grams link to the main totals; each total links to its own sub-values
            linkInputs(gramsInput, fatsInput, carbohydratesInput, proteinsInput)
            linkInputs(fatsInput, saturatedFatsInput)
            linkInputs(carbohydratesInput, sugarsInput, fibersInput)
        }
        // GONE, not INVISIBLE, so the hidden field takes no space in the layout.
        glycemicIndexInput.visibility = if (showGlycemic) View.VISIBLE else View.GONE
    }

    /**
     * One listener instance is shared by all nine fields, including glycemic index, so it cannot
     * tell from the registration which field changed.
     */
    fun setOnTextChangeListener(listener: MaterialTextInputView.OnTextChangedListener) {
        fatsInput.setOnTextChangedListener(listener)
        saturatedFatsInput.setOnTextChangedListener(listener)
        carbohydratesInput.setOnTextChangedListener(listener)
        glycemicIndexInput.setOnTextChangedListener(listener)
        sugarsInput.setOnTextChangedListener(listener)
        fibersInput.setOnTextChangedListener(listener)
        proteinsInput.setOnTextChangedListener(listener)
        sodiumInput.setOnTextChangedListener(listener)
        gramsInput.setOnTextChangedListener(listener)
    }

    /**
     * Rounded through roundToTwoDecimals only when the text parses; otherwise the result is null.
     */
    val grams: Double?
        get() = gramsInput.textAsDouble?.let { CommonHelpers.roundToTwoDecimals(it) }

    /**
     * The nullable parsed value goes straight to roundToSignificant; the other nutrient getters
     * below follow the same pattern.
     */
    val fats: Double?
        get() = TimeAndRoundingUtils.roundToSignificant(fatsInput.textAsDouble)

    val saturatedFats: Double?
        get() = TimeAndRoundingUtils.roundToSignificant(saturatedFatsInput.textAsDouble)

    val carbohydrates: Double?
        get() = TimeAndRoundingUtils.roundToSignificant(carbohydratesInput.textAsDouble)

    val sugars: Double?
        get() = TimeAndRoundingUtils.roundToSignificant(sugarsInput.textAsDouble)

    /**
     * Read as an integer and returned without any rounding, unlike the other fields.
     */
    val glycemicIndex: Int?
        get() = glycemicIndexInput.textAsInteger

    val fibers: Double?
        get() = TimeAndRoundingUtils.roundToSignificant(fibersInput.textAsDouble)

    val proteins: Double?
        get() = TimeAndRoundingUtils.roundToSignificant(proteinsInput.textAsDouble)

    val sodium: Double?
        get() = TimeAndRoundingUtils.roundToSignificant(sodiumInput.textAsDouble)

    companion object {
        const val ZERO = 0

        @JvmStatic
        fun linkInputs(newValue: MaterialTextInputView, vararg entries: MaterialTextInputView) {
            newValue.onFocusChangeListener = NutritionFocusListener(1, newValue, entries)
            newValue.setOnTextChangedListener(CallbackBridge(newValue, entries))
        }
    }

}
