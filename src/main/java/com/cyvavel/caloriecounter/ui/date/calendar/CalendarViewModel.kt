/*
 * Builds the list of days for one calendar month from stored consumptions and publishes it through
 * dailyNutrients for the fragment to observe. loadMonth fetches the nutrients between the month's
 * first and last instant in one query, then walks the days one by one, using an empty entry where
 * nothing was recorded. nutritionRatio is kept here so the fragment computes it only once.
 */
package com.cyvavel.caloriecounter.ui.date.calendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.macros.MacroRatioFactory

import app.ratio.MacroRatioSet

import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.macronutrition.DailyNutrientsCollection
import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.DailyNutrientsRepository
import com.cyvavel.caloriecounter.core.utils.TimeAndRoundingUtils

import java.util.ArrayList
import java.util.Collections

import org.joda.time.DateTime

class CalendarViewModel(
        val nutritionCalculator: MacroRatioFactory,
        consumptionRepository: ConsumptionRepository)
    : ViewModel() {

    val consumptionSource: DailyNutrientsRepository = consumptionRepository
    var nutritionRatio: MacroRatioSet? = null

    val dailyNutrients: MutableLiveData<DailyNutrientsCollection> = MutableLiveData()

    fun loadMonth(date: DateTime) {
        val startDate = date
                .withDayOfMonth(1)
                .withTimeAtStartOfDay()

        // For a 30-day month, day 1 at 00:00 plus one month minus one day is day 30, and its time
        // is then set to 23:59:59.999, so the range covers the whole last day.
        val endDate = startDate
                .plusMonths(1)
                .minusDays(1)
                .millisOfDay().withMaximumValue()!!

        val nutrientsBetween = consumptionSource.getNutrientsBetween(startDate, endDate)

        // One entry per day of the month, days without consumptions included.
        val days = ArrayList<MutableDailyNutrients>()
        var day = DateTime(startDate)
        // Runs from day 1 through the end day inclusive, giving 30 entries for a 30-day month,
        // each at index dayOfMonth minus one.
        while (day.isBefore(endDate) || TimeAndRoundingUtils.isSameDay(day, endDate)) {
            val forDay = nutrientsBetween.getNutrientsForDay(day)
            days.add(forDay ?: MutableDailyNutrients(Collections.emptyList<Consumption>(), day))
            day = day.plusDays(1)
        }
        // setValue must be called on the main thread, so loadMonth, including its repository
        // query, runs there as well.
        dailyNutrients.value = DailyNutrientsCollection(days)
    }

}
