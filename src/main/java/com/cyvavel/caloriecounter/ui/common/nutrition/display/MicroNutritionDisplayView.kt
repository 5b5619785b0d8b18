/*
 * Custom layout that inflates a fixed set of thirteen nutrient rows and fills them from one
 * DetailedMacroNutritionFacts object. The init block inflates the layout into this view and binds
 * each NutritionViewItem by id before any method can run. display pushes carbohydrate, fat and
 * other values into the rows and derives the glycemic index and glycemic load texts from the
 * carbohydrate glycemic range. setRequirePremium and setOnProItemClickListener pass one setting to
 * the rows. Call setRequirePremium first, because a row keeps a pro click listener only while it
 * already requires premium.
 */
package com.cyvavel.caloriecounter.ui.common.nutrition.display

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.AppUtils
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.facts.DetailedMacroNutritionFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.GlycemicRange
import com.cyvavel.caloriecounter.core.macronutrition.facts.NutrientRange

class MicroNutritionDisplayView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, DEFAULT_STYLE_ATTR) {
    /**
     * These rows are assigned in the init block, which runs after these declarations, so none of
     * them is read before the layout is inflated.
     */
    private val netCarbs: NutritionViewItem
    private val fiber: NutritionViewItem
    private val sugar: NutritionViewItem
    private val glycemicIndex: NutritionViewItem
    private val glycemicLoad: NutritionViewItem
    private val monounsaturated: NutritionViewItem
    private val polyunsaturated: NutritionViewItem
    private val saturated: NutritionViewItem
    private val trans: NutritionViewItem
    private val cholesterol: NutritionViewItem
    private val sodium: NutritionViewItem
    private val potassium: NutritionViewItem
    private val water: NutritionViewItem

    fun display(nutrition: DetailedMacroNutritionFacts) {
        // run only scopes the carbohydrate locals and does not change the result.
        run {
            val carbs = nutrition.carbohydrates
            netCarbs.setValue(carbs.netCarbs)
            fiber.setValue(carbs.fiber)
            sugar.setValue(carbs.sugar)
            // When the glycemic range is absent, transform is skipped and orNull yields null,
            // which setTextValue shows as "-".
            val glycemicIndexText: String? = carbs.glycemicIndexOptional
                    .transform { glycemicRange: GlycemicRange? ->
                        glycemicRange.toString()
                    }.orNull()
            // Glycemic load is the glycemic index range scaled by total carbohydrates over 100.
            // Example: an index range of 50 to 70 with 20.4 g of carbohydrates rounds the
            // carbohydrates to 20, scales the range to 1000 to 1400, then gives 10 to 14. A
            // missing end of the range stays missing at both steps.
            val glycemicLoadText: String? = carbs.glycemicIndexOptional.transform { glycemicRange: GlycemicRange? ->
                val range: NutrientRange = glycemicRange!!
                // Carbohydrates are rounded before multiplying, so the load is computed from whole
                // grams.
                val totalCarbs = AppUtils.roundToInt(nutrition.carbohydrates.totalCarbs)
                // Multiply each present end of the range by the rounded carbohydrates
                val upper = range.max
                val lower = range.min
                val scaled = if (lower == null) {
                    NutrientRange(null, upper!! * totalCarbs)
                } else if (upper == null) {
                    NutrientRange(lower * totalCarbs, null)
                } else {
                    NutrientRange(lower * totalCarbs, upper * totalCarbs)
                }
                // Then divide each present end by 100 and round it
                val scaledUpper = scaled.max
                val scaledLower = scaled.min
                val glycemicLoadRange = if (scaledLower == null) {
                    NutrientRange(null, AppUtils.roundToInt(scaledUpper!!.toDouble() / 100))
                } else if (scaledUpper == null) {
                    NutrientRange(AppUtils.roundToInt(scaledLower.toDouble() / 100), null)
                } else {
                    NutrientRange(AppUtils.roundToInt(scaledLower.toDouble() / 100), AppUtils.roundToInt(scaledUpper.toDouble() / 100))
                }
                glycemicLoadRange.toString()
            }.orNull()

            glycemicIndex.setTextValue(glycemicIndexText)
            glycemicLoad.setTextValue(glycemicLoadText)
        }
        // Fat and other rows take their values directly; each row formats a present value to one
        // decimal place with its unit, or shows "-" when the value is absent.
        val fats = nutrition.fats
        monounsaturated.setValue(fats.monounsaturated)
        polyunsaturated.setValue(fats.polyunsaturated)
        saturated.setValue(fats.saturated)
        trans.setValue(fats.trans)

        val other = nutrition.other
        cholesterol.setValue(other.cholesterol)
        sodium.setValue(other.sodium)
        potassium.setValue(other.potassium)
        water.setValue(other.water)
    }

    /**
     * Applies the same premium gate to every row; each row refreshes at once, switching between
     * its value and its premium label.
     */
    fun setRequirePremium(requirePremium: Boolean) {
        netCarbs.setRequirePremium(requirePremium)
        fiber.setRequirePremium(requirePremium)
        sugar.setRequirePremium(requirePremium)
        glycemicIndex.setRequirePremium(requirePremium)
        glycemicLoad.setRequirePremium(requirePremium)
        monounsaturated.setRequirePremium(requirePremium)
        polyunsaturated.setRequirePremium(requirePremium)
        saturated.setRequirePremium(requirePremium)
        trans.setRequirePremium(requirePremium)
        cholesterol.setRequirePremium(requirePremium)
        sodium.setRequirePremium(requirePremium)
        potassium.setRequirePremium(requirePremium)
        water.setRequirePremium(requirePremium)
    }

    /**
     * A row keeps this listener only if it already requires premium, so call
     * setRequirePremium(true) before this method.
     */
    fun setOnProItemClickListener(onClickListener: View.OnClickListener) {
        netCarbs.setOnProItemClickListener(onClickListener)
        fiber.setOnProItemClickListener(onClickListener)
        sugar.setOnProItemClickListener(onClickListener)
        glycemicIndex.setOnProItemClickListener(onClickListener)
        monounsaturated.setOnProItemClickListener(onClickListener)
        polyunsaturated.setOnProItemClickListener(onClickListener)
        saturated.setOnProItemClickListener(onClickListener)
        trans.setOnProItemClickListener(onClickListener)
        cholesterol.setOnProItemClickListener(onClickListener)
        sodium.setOnProItemClickListener(onClickListener)
        potassium.setOnProItemClickListener(onClickListener)
        water.setOnProItemClickListener(onClickListener)
    }

    companion object {
        private const val DEFAULT_STYLE_ATTR = 0
    }

    init {
        // With attachToRoot set to true, the layout's views become children of this layout and the
        // returned view is this same layout.
        val view = LayoutInflater.from(context).inflate(R.layout.view_micro_nutrition_display, this, true)

        netCarbs = view.findViewById(R.id.netCarbs)
        fiber = view.findViewById(R.id.fiber)
        sugar = view.findViewById(R.id.sugar)
        glycemicIndex = view.findViewById(R.id.glycemicIndex)
        glycemicLoad = view.findViewById(R.id.glycemicLoad)
        monounsaturated = view.findViewById(R.id.monounsaturated)
        polyunsaturated = view.findViewById(R.id.polyunsaturated)
        saturated = view.findViewById(R.id.saturated)
        trans = view.findViewById(R.id.trans)
        cholesterol = view.findViewById(R.id.cholesterol)
        sodium = view.findViewById(R.id.sodium)
        potassium = view.findViewById(R.id.potassium)
        water = view.findViewById(R.id.water)
    }
}
