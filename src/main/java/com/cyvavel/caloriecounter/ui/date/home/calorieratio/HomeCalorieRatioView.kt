/*
 * Shows the consumed macronutrient split as a pie chart inside a card, or an add-food prompt when
 * there is no chart data. The constructor inflates the layout into the card and wires the info
 * dialog, the drill-down icon, chart selection and the day/week toggles. Callers then register
 * their listeners through the setters and push data through updateChart. Taps on pie slices come
 * back through onValueSelected, which maps the slice label to a NutritionType and forwards it to
 * the nutrient click listener. Until a setter is called, the matching listener is null and its
 * events are dropped.
 */
package com.cyvavel.caloriecounter.ui.date.home.calorieratio

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.common.base.Optional
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts.NutritionType
import de.hdodenhof.circleimageview.CircleImageView
import app.ratio.MacroRatioSet
import app.util.AppUtils
import java.text.DecimalFormat

/**
 Represents ratio of Macronutrients that are digested
 */
class HomeCalorieRatioView : CardView, OnChartValueSelectedListener {
    /**
     * Declared as a fun interface, so callers of setOnNutrientClickListener can pass a lambda.
     */
    fun interface NutrientClickListener {
        /**
         * Triggered when user taps on a certain Nutrient
         */
        fun onNutrientClick(nutrient: NutritionType)
    }

    /**
     * Stays null until setOnNutrientClickListener is called; until then, both the drill-down icon
     * and slice taps do nothing.
     */
    private var nutrientClickListener: NutrientClickListener? = null

    /**
     * Notified when the number of days of which the calorie ratio is displayed changes
     */
    private var numberOfDaysChangeListener: ((Int) -> Unit)? = null
    /**
     * Shown only in the empty state of updateChart; its click handler comes from
     * setOnAddFoodButtonClickListener.
     */
    private val addFoodButton: CircleImageView
    private val emptyText: TextView
    private val carbsText: TextView
    private val proteinsText: TextView
    private val fatsText: TextView
    private val infoButton: ImageButton
    private val drillDownIcon: ImageView
    /**
     * The constructor registers this view as the chart's selection listener, so slice taps arrive
     * in onValueSelected.
     */
    private val pieChart: PieChart

    /** The card title: the ratio of the day or of the last seven days. */
    val titleText: TextView

    /**
     * Inflates with attachToRoot true, so the returned view is this card and each findViewById
     * below searches the inflated children. Every non-null field must be assigned here before it
     * is used.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val inflated = LayoutInflater.from(context).inflate(
            R.layout.view_home_calorie_ratio, this, true
        )
        addFoodButton = inflated.findViewById(R.id.addFoodButton)
        addFoodButton.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_add_food,
                context.theme
            )
        )
        emptyText = inflated.findViewById(R.id.emptyText)
        proteinsText = inflated.findViewById(R.id.proteinsText)
        carbsText = inflated.findViewById(R.id.carbsText)
        fatsText = inflated.findViewById(R.id.fatsText)
        infoButton = inflated.findViewById(R.id.questionMarkView)
        // Each tap builds and shows a new dialog with the explanatory layout; no reference to it
        // is kept.
        infoButton.setOnClickListener {
            AlertDialog.Builder(context)
                .setView(R.layout.dialog_calorie_ratio)
                .show()
        }
        drillDownIcon = inflated.findViewById(R.id.drillDownIcon)
        // The icon always reports PROTEINS, whatever the chart currently shows.
        drillDownIcon.setOnClickListener {
            if (nutrientClickListener != null) {
                nutrientClickListener!!.onNutrientClick(NutritionType.PROTEINS)
            }
        }
        pieChart = inflated.findViewById(R.id.chart1)
        pieChart.setOnChartValueSelectedListener(this)
        titleText = inflated.findViewById(R.id.calorieRatioTitle)
        // The two toggles switch the chart between the selected day and the seven days up to it.
        inflated.findViewById<View>(R.id.calorieRatioDay).setOnClickListener { numberOfDaysChangeListener?.invoke(1) }
        inflated.findViewById<View>(R.id.calorieRatioWeek).setOnClickListener { numberOfDaysChangeListener?.invoke(7) }
    }


    /**
     * Formats the calories of the given ratio with the kcal unit.
     */
    fun formatCaloriesLabel(ratio: MacroRatioSet): String {
        // The kcalUnit string serves as the format pattern, so it must hold one placeholder that
        // fits ratio.calories.consumed.
        val format: String = context.getString(R.string.kcalUnit)
        return String.format(format, ratio.calories.consumed)
    }

    /**
     * Null data switches the card to its empty state: the chart is cleared and hidden, the
     * add-food button and empty text are shown, and the labels, drill-down icon and info button
     * are hidden. Non-null data does the reverse, restyles the chart on every call and then sets
     * the data.
     */
    fun updateChart(centerText: String?, data: PieData?) {
        if (data == null) {
            pieChart.clear()
            // INVISIBLE rather than GONE keeps the chart's layout space, so the card keeps its
            // size across both states.
            pieChart.visibility = View.INVISIBLE
            addFoodButton.visibility = View.VISIBLE
            emptyText.visibility = View.VISIBLE
            proteinsText.visibility = View.INVISIBLE
            carbsText.visibility = View.INVISIBLE
            fatsText.visibility = View.INVISIBLE
            drillDownIcon.visibility = View.INVISIBLE
            infoButton.visibility = View.INVISIBLE
        } else {
            proteinsText.visibility = View.VISIBLE
            carbsText.visibility = View.VISIBLE
            fatsText.visibility = View.VISIBLE
            drillDownIcon.visibility = View.VISIBLE
            pieChart.visibility = View.VISIBLE
            infoButton.visibility = View.VISIBLE
            addFoodButton.visibility = View.INVISIBLE
            emptyText.visibility = View.INVISIBLE
            // These style settings are reapplied on every non-null update, not once at
            // construction.
            pieChart.description.isEnabled = false
            pieChart.setExtraOffsets(1f, 1f, 1f, 1f)
            pieChart.dragDecelerationFrictionCoef = 0.95f
            pieChart.setHoleColor(
                ContextCompat.getColor(
                    context,
                    R.color.materialBlue
                )
            )
            pieChart.setDrawCenterText(true)

            // ensure the black text is used
            pieChart.setEntryLabelColor(ContextCompat.getColor(context, R.color.black))

            pieChart.centerText = centerText
            // The center text colour comes from the theme's textColorPrimary attribute rather than
            // a fixed colour resource.
            pieChart.setCenterTextColor(
                AppUtils.resolveColorByName(
                    context,
                    "resolving textColorPrimary",
                    android.R.attr.textColorPrimary
                )
            )

            // Resets the rotation to zero on each update, so a chart the user has turned by touch
            // starts straight again.
            pieChart.rotationAngle = 0f
            // enable rotation of the chart by touch
            pieChart.isRotationEnabled = true
            pieChart.setHighlightPerTapEnabled(true)
            // add different animations like DEACCELERATE, EASEINBACK, EASEOUTELASTIC, ...
            pieChart.animateY(1000, Easing.EaseInOutQuad)
            pieChart.data = data
            // Clears any earlier highlight, so a slice selected in the previous data does not stay
            // highlighted on the new data.
            pieChart.highlightValues(null)
            pieChart.invalidate()
        }
    }

    /**
     * The cast assumes every chart entry is a PieEntry. The label is matched with contains against
     * the localized names, in the order carbohydrates, proteins, fats, and the first match wins. A
     * label contained in the carbohydrates string is therefore reported as CARBOHYDRATES even if
     * it also appears in the proteins string. An unmatched label yields absent, and no callback is
     * made.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        if (nutrientClickListener != null) {
            val pieEntry = e as PieEntry
            val optionalType: Optional<NutritionType>
            val label = pieEntry.label
            optionalType =
                if (context.getString(R.string.carbohydrates).contains(label)) {
                    Optional.of(NutritionType.CARBOHYDRATES)
                } else if (context.getString(R.string.proteins).contains(label)) {
                    Optional.of(NutritionType.PROTEINS)
                } else if (context.getString(R.string.fats).contains(label)) {
                    Optional.of(NutritionType.FATS)
                } else {
                    Optional.absent()
                }
            if (optionalType.isPresent) {
                nutrientClickListener?.onNutrientClick(optionalType.get())
            }
        }
    }

    /**
     * Deselecting a slice has no effect on the listener.
     */
    override fun onNothingSelected() {}
    fun setOnAddFoodButtonClickListener(clickListener: View.OnClickListener) {
        addFoodButton.setOnClickListener(clickListener)
    }

    /**
     * Receives 1 or 7 from the day and week toggles wired in the constructor; a later call
     * replaces the earlier listener.
     */
    fun setOnNumberOfDaysChangeListener(
        numberOfDaysChangeListener: (Int) -> Unit
    ) {
        this.numberOfDaysChangeListener = numberOfDaysChangeListener
    }

    fun setOnNutrientClickListener(nutrientClickListener: NutrientClickListener) {
        this.nutrientClickListener = nutrientClickListener
    }

    /**
     * Format the percentage value of Nutritional Ratio.
     */
    class PercentValueFormatter : ValueFormatter() {
        /**
         * The pattern has no fraction digits, so values are rounded to whole numbers with locale
         * grouping. For example, 33.6 becomes "34 %" and 1234.4 becomes "1,234 %" in an English
         * locale.
         */
        private val decimalFormat = DecimalFormat("###,###,##0")

        override fun getFormattedValue(value: Float): String {
            return decimalFormat.format(value.toDouble()) + " %"
        }

        /**
         * Slice labels reuse the value text and ignore the entry itself.
         */
        override fun getPieLabel(value: Float, pieEntry: PieEntry): String {
            return getFormattedValue(value)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
