/*
 * Shows the home screen for the date picked in the inherited date drawer: it shows calorie
 * progress, a macro pie chart, calories per meal and water intake. onCreate builds HomeViewModel
 * from application services and observes three LiveData streams: macro ratios, per-meal nutrients
 * and water intake. onCreateView binds the lateinit view fields those observers write to; LiveData
 * only delivers once the fragment is started, which comes after the views exist. A day is reloaded
 * when a date is selected, on each resume and on each back stack change while resumed. The number
 * of days the chart covers is kept in shared preferences and restored in onCreate.
 */
package com.cyvavel.caloriecounter.ui.date.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.MPPointF
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionDefaults
import com.cyvavel.caloriecounter.core.macronutrition.ConsumptionType
import com.cyvavel.caloriecounter.core.macronutrition.MacroSplit
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.facts.MacroNutritionFacts
import com.cyvavel.caloriecounter.core.macronutrition.ratio.Metric
import com.cyvavel.caloriecounter.ui.barcode.create.DispatchingClickListener
import com.cyvavel.caloriecounter.ui.billing.MessageDialogFragment
import com.cyvavel.caloriecounter.ui.date.DateDrawerFragment
import com.cyvavel.caloriecounter.ui.date.home.ad.HomeAdView
import com.cyvavel.caloriecounter.ui.date.home.calorieratio.HomeCalorieRatioView
import com.cyvavel.caloriecounter.ui.date.home.drill.FoodNutrientDrillPagerFragment
import com.cyvavel.caloriecounter.ui.date.home.waterview.HomeWaterContainerView
import app.ui.dispatch.SwitchRunnable
import org.joda.time.DateTime
import app.tasks2.CallbackAdapter
import app.util.AppUtils
import waterintake.WaterIntake
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.nutrition.ratio.DailyDetailsActivity

class HomeFragment : DateDrawerFragment(),
        FragmentManager.OnBackStackChangedListener,
        HomeWaterContainerView.WaterIntakeListener {

    /**
     * Created in onCreate; the observers and listeners reach it through this field, so touching it
     * earlier throws an uninitialized-property error.
     */
    lateinit var model: HomeViewModel
    /**
     * Rebuilt in each onCreateView; onDestroyView clears its view and animation references but
     * keeps the object itself.
     */
    lateinit var fab: HomeFabMenu
    lateinit var waterContainerView: HomeWaterContainerView
    lateinit var progressView: HomeProgressView
    lateinit var ratioView: HomeCalorieRatioView
    lateinit var adView: HomeAdView
    lateinit var consumptionTypeView: HomeConsumptionTypeView
    /**
     * Loads the inherited selectedDate, not the passed dateTime argument.
     */
    public override fun onDateSelected(dateTime: DateTime) {
        model.loadDay(selectedDate)
    }

    override fun getAnalyticsScreenName(): String = "SCREEN_HOME"

    /**
     * Saves a copy with the same id, remoteId, intake and size but with the date set to
     * selectedDate, so the water is stored under the day on screen.
     */
    override fun onWaterChanged(currentIntake: WaterIntake) {
        val copy = WaterIntake(
                currentIntake.id, currentIntake.remoteId, currentIntake.intake,
                currentIntake.size, selectedDate
        )
        model.waterRepository.saveIntake(copy)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val application = CalorieApplication.getInstance(activity)
        model = HomeViewModel(
            application.getNutritionCalculator(),
            application.getConsumptionRepository(),
            application.getWaterRepository(),
            application.getProfileStore(),
            application.getUserPreferences(),
        )

        // The same preference file and "calorieRatioDays" key are written by the days-change
        // listener in onCreateView; when nothing was saved, the chart starts with 1 day.
        val preferences = requireContext().getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
        val numberOfDays = preferences.getInt("calorieRatioDays", 1)
        model.numberOfDays = numberOfDays

        // Destructures into today's ratio, the ratio over the chosen period and that period's day
        // count. The progress numbers and bars use today's ratio, while the pie chart uses the
        // period ratio.
        model.macroNutritionData.observe(this) { (ratio, periodRatio, numberOfDays1) ->
            // updating numbers
            val todayCalories = ratio.calories
            progressView.goalText.text = todayCalories.goal.toString()
            progressView.eatenText.text = AppUtils.roundToInt(todayCalories.consumed).toString()
            val remaining = todayCalories.remaining
            // Only a positive remaining value counts as under goal. Zero or a negative value takes
            // the "over" branch, so -150 shows "150" with the over-goal color and the
            // calories_over label, and 0 shows "0" as over.
            if (remaining > 0) {
                progressView.remainingText.text = remaining.toString()
                progressView.remainingText.setTextColor(progressView.underGoalColor)
                progressView.remainingLabel.text = progressView.context.getString(R.string.calories_remaining)
            } else {
                progressView.remainingText.text = Math.abs(remaining).toString()
                progressView.remainingText.setTextColor(progressView.overGoalColor)
                progressView.remainingLabel.text = progressView.context.getString(R.string.calories_over)
            }
            val proteinRatio = ratio.proteins
            val carbsRatio = ratio.carbs
            val fatRatio = ratio.fats
            // Each ticker pairs the grams eaten, converted through the gauge, with the gram goal
            // for that macro.
            progressView.proteinTicker.text = progressView.formatProgressText(
                proteinRatio.gauge.convertTo(Metric.GRAM), proteinRatio.goalAmount().toDouble())
            progressView.carbTicker.text = progressView.formatProgressText(
                carbsRatio.gauge.convertTo(Metric.GRAM), carbsRatio.goalAmount().toDouble())
            progressView.fatTicker.text = progressView.formatProgressText(
                fatRatio.gauge.convertTo(Metric.GRAM), fatRatio.goalAmount().toDouble())
            // The bar target is this macro's share of the total calories, so 2000 total at 30
            // percent passes 600.0 to percentOf.
            progressView.proteinBar.setProgress(
                proteinRatio.gauge.percentOf(proteinRatio.totalCalories * proteinRatio.percentage / 100.0))
            progressView.carbBar.setProgress(
                carbsRatio.gauge.percentOf(carbsRatio.totalCalories * carbsRatio.percentage / 100.0))
            progressView.fatBar.setProgress(
                fatRatio.gauge.percentOf(fatRatio.totalCalories * fatRatio.percentage / 100.0))
            // updating calorie ratio/chart
            if (ratio.calories.consumed == 0.0) {
                ratioView.updateChart(ratioView.formatCaloriesLabel(ratio), null)
            } else {
                val labelText = ratioView.formatCaloriesLabel(periodRatio)
                val context = ratioView.context
                val (calories) = periodRatio
                var chartData: PieData? = null
                // If the period has no consumed calories either, chartData stays null and the
                // chart is cleared with the period label.
                if (calories.consumed != 0.0) {
                    // Splits the period's consumed calories into carb, protein and fat grams from
                    // the three gauges, plus a percentError value.
                    val split = MacroSplit(
                            calories.consumed, periodRatio.carbs.gauge,
                            periodRatio.proteins.gauge, periodRatio.fats.gauge)
                    val fat = split.fatGrams
                    val protein = split.proteinGrams
                    val carb = split.carbGrams
                    val percent = split.percentError

                    val itemLabels: Array<String>

                    // A percentError below 1 gives three slices. From 1 upward, the error becomes
                    // a fourth slice with its own label. itemLabels is a val assigned exactly once
                    // in whichever branch runs.
                    val macros = if (percent < 1) {
                        floatArrayOf(
                            carb.toFloat(),
                            protein.toFloat(),
                            fat.toFloat()
                        ).also {
                            itemLabels = arrayOf(
                                context.getString(R.string.macro_carbs),
                                context.getString(R.string.macro_protein),
                                context.getString(R.string.macro_fat),
                            )
                        }
                    }
                    else {
                        floatArrayOf(
                            carb.toFloat(),
                            protein.toFloat(),
                            fat.toFloat(),
                            percent.toFloat(),
                        ).also {
                            itemLabels = arrayOf(
                                context.getString(R.string.macro_carbs),
                                context.getString(R.string.macro_protein),
                                context.getString(R.string.macro_fat),
                                context.getString(R.string.percent_error),
                            )
                        }
                    }

                    // Entries pair values and labels by index, so both arrays must keep the carbs,
                    // protein, fat (and error) order.
                    val entries : List<PieEntry> =
                        if (macros.size == 3) {
                            mutableListOf<PieEntry>().also {
                                repeat(3) { i ->
                                    it.add(PieEntry(macros[i], itemLabels[i]))
                                }
                            }
                        }
                        else {
                            mutableListOf<PieEntry>().also {
                                repeat(4) { i ->
                                    it.add(PieEntry(macros[i], itemLabels[i]))
                                }
                            }
                        }

                    // Three slices use the macro-nutrition title as the data set label. Four
                    // slices use a null label and add calorie_ring_calories_over as the color of
                    // the error slice.
                    val set =
                        if (entries.size == 3) {
                            val itemColors = intArrayOf(
                            R.color.food_carbs_highlight, R.color.food_protein_highlight, R.color.food_fat_highlight,
                            )
                            PieDataSet(entries, context.getString(R.string.title_macro_nutrition)).also {
                                // This setColors overload takes color resource ids and resolves
                                // them through the context.
                                it.setColors(itemColors, context)
                            }
                        }
                        else {
                            val itemColors = intArrayOf(
                            R.color.food_carbs_highlight, R.color.food_protein_highlight, R.color.food_fat_highlight,
                            R.color.calorie_ring_calories_over
                            )
                            PieDataSet(entries, null).also {
                                it.setColors(itemColors, context)
                            }
                        }
                    set.setSliceSpace(2f)
                    set.setIconsOffset(MPPointF(0f, 40f))
                    set.selectionShift = 5f
                    chartData = PieData(set)
                    // Slice values are drawn through PercentValueFormatter at 11sp in white.
                    chartData.setValueFormatter(HomeCalorieRatioView.PercentValueFormatter())
                    chartData.setValueTextSize(11f)
                    chartData.setValueTextColor(ContextCompat.getColor(context, R.color.white))
                }
                ratioView.updateChart(labelText, chartData)
            }
            // The title changes only for 1 or 7 days; any other count keeps whatever title the
            // view already shows.
            when (numberOfDays1) {
                1 -> ratioView.titleText.setText(
                    R.string.calories_ratio_title
                )
                7 -> ratioView.titleText.setText(
                    R.string.calories_ratio_week_title
                )
            }
        }

        // Each meal label shows the calories of that consumption type, formatted by AppUtils.
        model.dailyNutrients.observe( this) { nutrients: MutableDailyNutrients ->
            consumptionTypeView.breakfastTv.text = AppUtils.getFormattedString(consumptionTypeView.context, nutrients.getFactsFor(ConsumptionType.BREAKFAST).calories)
            consumptionTypeView.lunchTv.text = AppUtils.getFormattedString(consumptionTypeView.context, nutrients.getFactsFor(ConsumptionType.LUNCH).calories)
            consumptionTypeView.dinnerTv.text = AppUtils.getFormattedString(consumptionTypeView.context, nutrients.getFactsFor(ConsumptionType.DINNER).calories)
            consumptionTypeView.snackTv.text = AppUtils.getFormattedString(consumptionTypeView.context, nutrients.getFactsFor(ConsumptionType.SNACK).calories)
        }

        model.waterIntake.observe(this) { waterIntake: WaterIntake ->
            val adjustedVolume = waterContainerView.waterContainer.applyWaterIntake(waterIntake)
            waterContainerView.setWaterAmount(adjustedVolume.size.toAmount(adjustedVolume.intake))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val result = inflater.inflate(R.layout.fragment_home, container, false)
        progressView = result.findViewById(R.id.caloriesProgressView)
        progressView.setOnGoalClickListener(NavigationClickListener(this, 0))
        progressView.setOnDetailsClickListener { startActivity(Intent(requireContext(), DailyDetailsActivity::class.java)) }
        waterContainerView = result.findViewById(R.id.water_view)
        waterContainerView.setOnWaterIntakeChangeListener(this)
        adView = result.findViewById(R.id.adView)
        val adClickListener = DispatchingClickListener(this, 2)
        // adView is an empty space that get only visible after the ads are loaded from the loader.
        // We listen here for changes inside the loader
        adView.adLoader?.attachAdapter(adClickListener)
        adView.setFragmentManager(parentFragmentManager)
        consumptionTypeView = result.findViewById(R.id.consumption_type_view)
        // Stamps the shared ConsumptionDefaults with the current time and the tapped meal type
        // before FoodCatalogActivity opens.
        consumptionTypeView.setOnConsumptionTypeClickListener { consumptionType: ConsumptionType ->
            ConsumptionDefaults.defaults().timestamp = System.currentTimeMillis()
            ConsumptionDefaults.defaults().defaultType = consumptionType
            drawerView.launchActivity(FoodCatalogActivity::class.java)
        }
        ratioView = result.findViewById(R.id.calorie_ratio_view)
        ratioView.setOnAddFoodButtonClickListener(NavigationClickListener(this, 1))
        ratioView.setOnNutrientClickListener { type: MacroNutritionFacts.NutritionType ->
            val drawer = drawerView
            val bundle = Bundle()
            // Only the enum ordinal is passed, so the drill fragment must read it against the same
            // NutritionType order.
            bundle.putInt("nutrition_type", type.ordinal)
            val fragment: Fragment = FoodNutrientDrillPagerFragment()
            fragment.arguments = bundle
            drawer.showFragment(fragment)
        }
        // Saves the new day count, then rebuilds macroNutritionData directly for model.currentDay
        // instead of calling loadDay, so the chart and title refresh through the observer.
        ratioView.setOnNumberOfDaysChangeListener { numOfDays: Int ->
            val preferences = requireContext().getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
            preferences.edit().putInt("calorieRatioDays", numOfDays).apply()
            model.numberOfDays = numOfDays
            model.macroNutritionData.setValue(
                model.buildMacroNutritionData(
                    numOfDays,
                    model.currentDay,
                    null
                ))
        }

        // One HomeFabMenu handles clicks for all four buttons. The buttons are nullable because
        // onDestroyView clears them.
        val fabMenu = HomeFabMenu()
        fabMenu.expanded = false
        fabMenu.mainButton = result.findViewById(R.id.fabMenuMainButton)
        fabMenu.foodButton = result.findViewById(R.id.fabMenuFoodDatabaseButton)
        fabMenu.recipesButton = result.findViewById(R.id.fabMenuWeightChartButton)
        fabMenu.fab = result.findViewById(R.id.fabMenuScanBarcodeButton)
        fabMenu.subShowAnimation = AnimationUtils.loadAnimation(result.context, R.anim.exercise_fab_sub_show)
        fabMenu.subHideAnimation = AnimationUtils.loadAnimation(result.context, R.anim.exercise_fab_sub_hide)
        fabMenu.mainShowAnimation = AnimationUtils.loadAnimation(result.context, R.anim.report_fab_show)
        fabMenu.mainHideAnimation = AnimationUtils.loadAnimation(result.context, R.anim.report_fab_hide)
        fabMenu.mainButton?.setOnClickListener(fabMenu)
        fabMenu.foodButton?.setOnClickListener(fabMenu)
        fabMenu.recipesButton?.setOnClickListener(fabMenu)
        fabMenu.fab?.setOnClickListener(fabMenu)
        fabMenu.listener = CallbackAdapter(this, 13)
        this.fab = fabMenu
        return result
    }

    /**
     * The fragment outlives its view, so the fab drops its view and animation references here and
     * the ad view's scope is closed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fab.mainButton = null
        fab.foodButton = null
        fab.recipesButton = null
        fab.fab = null
        fab.subShowAnimation = null
        fab.subHideAnimation = null
        fab.mainShowAnimation = null
        fab.mainHideAnimation = null
        adView.scope.close()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so back stack changes while paused trigger no
        // reload.
        parentFragmentManager.removeOnBackStackChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        drawerView.checkNavigationItem(R.id.nav_home)
        parentFragmentManager.addOnBackStackChangedListener(this)
        // Reloads every time the screen resumes, which also covers changes made in activities
        // opened from here.
        model.loadDay(selectedDate)
        // The model decides which tutorial step applies and calls back with its type.
        model.onExplainHomeView(
            requireContext(),
            fun(type: HomeTutorialType) {
                /*
                * This handles all of the possible explanations that the user will get for the home page
                * Each of the views are being explained at some point. This is the call back that gets executed
                * when a tutorial is displayed to the user */
                when (type) {
                    // Handler() with no looper argument posts to the current thread's looper; both
                    // steps start after a 500 ms delay.
                    HomeTutorialType.HOME_BUTTON -> { Handler().postDelayed(TutorialRunnable(activity, fab, 0), 500) }
                    HomeTutorialType.NAVIGATION_VIEW -> { Handler().postDelayed(SwitchRunnable(activity, 11), 500) }
                    HomeTutorialType.TUTORIAL_FINISHED_DISPLAY_ADS -> {
                        // The ad view stays hidden until loading succeeds and this listener makes
                        // it visible.
                        adView.onAdLoadedListener = { homeAdView: HomeAdView ->
                            homeAdView.isVisible = true
                        }
                        adView.loadAds()
                    }
                    HomeTutorialType.TUTORIAL_FINISHED_HIDE_ADS -> { adView.isVisible = false }
                    HomeTutorialType.CONGRATULATE_FOR_PRO_VERSION -> {
                        val dialog = MessageDialogFragment()
                        val bundle = Bundle()
                        bundle.putInt("header", R.string.subscribe)
                        bundle.putInt("body", R.string.premium_content_description)
                        dialog.arguments = bundle
                        // Dismissing the dialog writes premiumDialogDisplay as false to the same
                        // preference file.
                        dialog.dismissCallback = {
                            val preferences = requireContext().getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)
                            preferences.edit().putBoolean("premiumDialogDisplay", false).apply()
                        }
                        dialog.show(parentFragmentManager, MessageDialogFragment::class.java.simpleName)
                    }
                }
            })
    }

    /**
     * Reloads the day whenever the back stack changes, for example when a fragment shown through
     * the drawer is popped.
     */
    override fun onBackStackChanged() {
        model.loadDay(selectedDate)
    }
}
