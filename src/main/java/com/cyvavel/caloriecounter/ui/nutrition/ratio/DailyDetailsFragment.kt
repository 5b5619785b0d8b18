/*
 * Shows a day's consumed energy and macronutrient percentages beside their goals, plus detailed
 * nutrition facts. onCreate builds DailyDetailsViewModel through a factory and subscribes to its
 * three LiveData streams. onCreateView binds the text views those observers write to. onStart
 * pushes the premium flag and loads the selected day, and each later date selection reloads it.
 * The edit button opens the ratio editor, and gated items in the detail view open a premium-only
 * dialog.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.common.nutrition.display.MicroNutritionDisplayView
import com.cyvavel.caloriecounter.ui.common.nutrition.display.NutritionViewItem
import com.cyvavel.caloriecounter.ui.date.DateFragment
import com.cyvavel.caloriecounter.ui.nutrition.ratio.edit.MacroNutritionRatioEditFragment
import com.cyvavel.caloriecounter.ui.utils.FragmentUtils

import java.util.Locale

import kotlin.math.roundToInt

import org.joda.time.DateTime

internal class DailyDetailsFragment : DateFragment(), View.OnClickListener {

    private lateinit var viewModel: DailyDetailsViewModel

    private lateinit var currentEnergy: TextView
    private lateinit var currentCarbs: TextView
    private lateinit var currentProteins: TextView
    private lateinit var currentFats: TextView
    private lateinit var goalEnergy: TextView
    private lateinit var goalCarbs: TextView
    private lateinit var goalProteins: TextView
    private lateinit var goalFats: TextView
    private lateinit var detailedNutritionView: MicroNutritionDisplayView

    /**
     * loadDay sets both ratios and facts synchronously, so the whole screen switches to the chosen
     * date at once.
     */
    override fun onDateSelected(date: DateTime) {
        viewModel.loadDay(date)
    }

    override fun getAnalyticsScreenName(): String {
        return "SCREEN_DAILY_DETAILS"
    }

    override fun onClick(view: View) {
        if (R.id.total_nutrition_edit_btn == view.id) {
            FragmentUtils.showFragment(parentFragmentManager, MacroNutritionRatioEditFragment())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The anonymous factory supplies constructor dependencies from the application object. It
        // runs only when no view model exists yet for this fragment; otherwise the provider
        // returns the existing one.
        viewModel = ViewModelProvider(
                this,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val application = CalorieApplication.getInstance(activity)
                        val repository = application.getConsumptionRepository()
                        val calculator = application.getNutritionCalculator()
                        val goalProvider = application.getProfileStore()

                        @Suppress("UNCHECKED_CAST")
                        return DailyDetailsViewModel(calculator, repository, goalProvider) as T
                    }
                }
        ).get(DailyDetailsViewModel::class.java)

        // These observers are bound to the fragment lifecycle, so they fire only once it is
        // started. By then onCreateView has assigned the lateinit views they write to.
        viewModel.ratioData.observe(this, LambdaObserver { match ->
            // Consumed energy as a percentage of the energy goal
            val kcalRatio = (
                    match.calories.consumed / match.calories.goal * 100.0
            ).roundToInt()
            setPercentText(currentEnergy, kcalRatio)

            // Current macro rows apply each macro's gauge percentOf to that macro's calories,
            // while the goal rows below show the target percentage stored on the ratio.
            setPercentText(currentCarbs, match.carbs.gauge.percentOf(match.carbs.totalCalories.toDouble()))
            setPercentText(currentProteins, match.proteins.gauge.percentOf(match.proteins.totalCalories.toDouble()))
            setPercentText(currentFats, match.fats.gauge.percentOf(match.fats.totalCalories.toDouble()))

            // The energy goal is the full target by definition, so it is fixed at 100 rather than
            // read from the data.
            setPercentText(goalEnergy, 100)

            setPercentText(goalCarbs, match.carbs.percentage)
            setPercentText(goalProteins, match.proteins.percentage)
            setPercentText(goalFats, match.fats.percentage)
        })

        viewModel.factsData.observe(this, LambdaObserver { facts ->
            detailedNutritionView.display(facts)
        })

        // A true premium value lifts the premium requirement, so the flag is inverted.
        viewModel.detailedVisibility.observe(this, LambdaObserver { visible ->
            detailedNutritionView.setRequirePremium(!visible)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_daily_nutrition_details, container, false)

        currentEnergy = view.findViewById(R.id.current_nutrition_energy_text)
        currentCarbs = view.findViewById(R.id.current_nutrition_carbs_text)
        currentProteins = view.findViewById(R.id.current_nutrition_proteins_text)
        currentFats = view.findViewById(R.id.current_nutrition_fats_text)

        goalEnergy = view.findViewById(R.id.goal_nutrition_energy_text)
        goalCarbs = view.findViewById(R.id.goal_nutrition_carbs_text)
        goalProteins = view.findViewById(R.id.goal_nutrition_proteins_text)
        goalFats = view.findViewById(R.id.goal_nutrition_fats_text)
        detailedNutritionView = view.findViewById(R.id.caloree_advanced_nutrition_details_view)

        detailedNutritionView.setOnProItemClickListener {
            // The tapped view's parent must be a NutritionViewItem; its name, lowercased in the
            // device locale, fills the feature_only_pro format string.
            val dialogMessage = getString(R.string.feature_only_pro).format((it.parent as NutritionViewItem).itemName.toString().lowercase(Locale.getDefault()))
            DialogUtils.builder(dialogMessage).positiveButton().neutralButton().build().show(parentFragmentManager, DialogUtils::class.java.simpleName)
        }

        view.findViewById<View>(R.id.total_nutrition_edit_btn).setOnClickListener(this)
        return view
    }

    override fun onStart() {
        super.onStart()
        // The premium flag is re-read on every start before the selected date is reloaded.
        viewModel.detailedVisibility.value = viewModel.goalProvider.premiumValue
        viewModel.loadDay(selectedDate)
    }

    companion object {
        private fun setPercentText(view: TextView, value: Int) {
            // For example, 75 becomes "75 %"; the doubled percent sign is a literal percent.
            view.text = String.format(Locale.getDefault(), "%d %%", value)
        }
    }
}
