/*
 * Backs the home screen. loadDay reads one day's nutrients and water intake and publishes them,
 * together with macro ratios for a one- or seven-day chart window, into LiveData. numberOfDays
 * must be set to 1 or 7 before loadDay runs, and loadDay assigns currentDay before building the
 * ratios. onExplainHomeView picks which tutorial or finish state to report, based on stored flags,
 * login state and premium status.
 */
package com.cyvavel.caloriecounter.ui.date.home

import account.AccountInfoProvider
import account.PremiumStatus
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.DailyNutrientsRepository
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.core.utils.TutorialPreferences
import kotlinx.coroutines.launch
import app.macros.MacroRatioFactory
import org.joda.time.DateTime
import waterintake.WaterIntake

class HomeViewModel(
    val ratioMapper: MacroRatioFactory,
    consumptionRepository: ConsumptionRepository,
    val waterRepository: WaterIntakeRepository,
    val adSettings: PremiumStatus,
    userPreferences: PersistentAccountStorage
) : ViewModel() {
    /**
     * The wider repository passed in is kept only through its DailyNutrientsRepository type.
     */
    private val consumptionRepository: DailyNutrientsRepository = consumptionRepository
    val userPreferences: AccountInfoProvider = userPreferences

    // UI models
    val macroNutritionData = MutableLiveData<HomeViewMacroNutritionData>()
    val dailyNutrients = MutableLiveData<MutableDailyNutrients>()
    val waterIntake = MutableLiveData<WaterIntake>()

    /**
     * -1 means unset; while it stays -1, buildMacroNutritionData throws and so does loadDay.
     */
    var numberOfDays = -1

    lateinit var currentDay: DateTime

    /**
     * The 1-day branch reuses the given consumption when it is non-null and puts the same ratio in
     * both fields. The 7-day branch reads the currentDay property, not the parameter.
     */
    fun buildMacroNutritionData(
        numberOfDays: Int, currentDay: DateTime,
        currentDayConsumption: MutableDailyNutrients?
    ): HomeViewMacroNutritionData = when (numberOfDays) {
        1 -> {
            val actualConsumption = currentDayConsumption
                ?: consumptionRepository.getDailyNutrients(currentDay)
            val calorieChartNutritionRatio = ratioMapper.buildRatios(actualConsumption)
            HomeViewMacroNutritionData(calorieChartNutritionRatio, calorieChartNutritionRatio, 1)
        }
        7 -> {
            // For example, with currentDay at day 10, 15:00, firstDay is day 4 at 00:00, so the
            // window holds seven calendar days including today.
            val firstDay = this.currentDay.minusDays(6).withTimeAtStartOfDay()

            // filter out all data outside the specified period
            val lastDay = this.currentDay.millisOfDay().withMaximumValue()
            val period =
                consumptionRepository.getNutrientsBetween(firstDay, lastDay)

            // A day with no entries gets an empty nutrients object, so buildRatios always gets a
            // value.
            val currentDayNutrition = period.getNutrientsForDay(this.currentDay)
                ?: MutableDailyNutrients(mutableListOf(), this.currentDay)
            val calorieChartNutritionRatio = ratioMapper.buildRatios(period)
            val currentDayRatio = ratioMapper.buildRatios(currentDayNutrition)
            HomeViewMacroNutritionData(currentDayRatio, calorieChartNutritionRatio, 7)
        }
        else -> throw ProgrammerMistakeException("Unknown number of days calculation: $numberOfDays")
    }

    fun loadDay(day: DateTime) {
        // Must come before buildMacroNutritionData, because the 7-day branch reads this property.
        this.currentDay = day

        // we have to find, display consumption for the current day.
        val currentDayConsumption = consumptionRepository.getDailyNutrients(day)
        macroNutritionData.setValue(
            buildMacroNutritionData(
                numberOfDays, day,
                currentDayConsumption
            )
        )
        dailyNutrients.setValue(currentDayConsumption)

        waterIntake.setValue(waterRepository.getOrCreateIntake(day))
    }

    fun onExplainHomeView(
        context: Context, tutorialCallback: (HomeTutorialType) -> Unit
    ) {
        // Checks run in order. The first match reports exactly one type through the callback and
        // returns.
        viewModelScope.launch {
            val prefs = context.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)

            // A pending premium congratulation takes priority over every tutorial.
            if (prefs.getBoolean("premiumDialogDisplay", false)) {
                tutorialCallback(HomeTutorialType.CONGRATULATE_FOR_PRO_VERSION)
                return@launch
            }

            if (TutorialPreferences.areTutorialsExplained(context)) {
                if (adSettings.premiumValue) {
                    tutorialCallback(HomeTutorialType.TUTORIAL_FINISHED_HIDE_ADS)
                } else {
                    tutorialCallback(HomeTutorialType.TUTORIAL_FINISHED_DISPLAY_ADS)
                }
                return@launch
            }

            // signed-in accounts that are not guests skip all tutorials
            val accountInfo = userPreferences.getProfile()
            // Logged-in users get every tutorial flag set. The checks below then find the main
            // button done, the food button done and the home UI explained, so they fall through to
            // a finish state.
            if (accountInfo.isLoggedIn) {
                TutorialPreferences.getPreferences(context).edit().putBoolean("isHomeFabMainButtonExplained", true).apply()
                TutorialPreferences.getPreferences(context).edit().putBoolean("isHomeFabFoodButtonExplained", true).apply()
                TutorialPreferences.getPreferences(context).edit().putBoolean("isHomeUIExplained", true).apply()
                TutorialPreferences.getPreferences(context).edit().putBoolean("isHistoryAdditionalOptionsExplained", true).apply()
                context.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE).edit().putBoolean("areSettingsConfigured", true).apply()
                TutorialPreferences.markFoodCategoryRecipesExplained(context)
                TutorialPreferences.getPreferences(context).edit().putBoolean("isFoodRecipesAddButtonExplained", true).apply()
            }

            // Tutorial screen not shown yet
            if (HomeTutorialPrefs.isMainButtonTutorialPending(context)) {
                tutorialCallback(HomeTutorialType.HOME_BUTTON)
                return@launch
            }
            // home UI tutorial once both FAB tutorials are done
            if (!HomeTutorialPrefs.isMainButtonTutorialPending(context) &&
                !(!HomeTutorialPrefs.isMainButtonTutorialPending(context) && !TutorialPreferences.getPreferences(context).getBoolean("isHomeFabFoodButtonExplained", false)) &&
                !TutorialPreferences.getPreferences(context).getBoolean("isHomeUIExplained", false)
            ) {
                tutorialCallback(HomeTutorialType.NAVIGATION_VIEW)
                return@launch
            }
            // This branch is also reached when the food-button tutorial is still pending. That
            // tutorial is started by HomeFabMenu when the menu expands.
            if (adSettings.premiumValue) {
                tutorialCallback(HomeTutorialType.TUTORIAL_FINISHED_HIDE_ADS)
            } else {
                tutorialCallback(HomeTutorialType.TUTORIAL_FINISHED_DISPLAY_ADS)
            }
        }
    }
}
