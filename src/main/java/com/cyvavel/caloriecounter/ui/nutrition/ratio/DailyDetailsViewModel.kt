/*
 * Loads one day's nutrients, turns them into macro ratios with the calculator, and sums every
 * consumption's detailed facts. It publishes both results through LiveData for the fragment to
 * display.
 */
package com.cyvavel.caloriecounter.ui.nutrition.ratio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.macros.MacroRatioFactory

import account.PremiumStatus

import com.cyvavel.caloriecounter.core.macronutrition.MutableDailyNutrients
import com.cyvavel.caloriecounter.core.macronutrition.facts.DetailedMacroNutritionFacts
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.DailyNutrientsRepository

import org.joda.time.DateTime

import app.ratio.MacroRatioSet as NutritionRatios

internal class DailyDetailsViewModel(
        private val calculator: MacroRatioFactory,
        repository: ConsumptionRepository,
        val goalProvider: PremiumStatus
) : ViewModel() {

    /**
     * The ConsumptionRepository argument is used only through its DailyNutrientsRepository type.
     */
    private val repository: DailyNutrientsRepository = repository

    val ratioData = MutableLiveData<NutritionRatios>()
    val factsData = MutableLiveData<DetailedMacroNutritionFacts> ()
    /**
     * Set by the fragment from the premium flag, never by loadDay.
     */
    val detailedVisibility = MutableLiveData<Boolean>()

    fun loadDay(date: DateTime) {
        val nutrients: MutableDailyNutrients = repository.getDailyNutrients(date)
        val ratios = calculator.buildRatios(nutrients)
        ratioData.value = ratios
        // Summing starts from EMPTY, so a day with no consumptions publishes EMPTY facts.
        var facts = DetailedMacroNutritionFacts.EMPTY

        for (consumption in nutrients.consumptions) {
            facts = facts.plus(consumption.facts.detailedFacts)
        }

        factsData.value = facts
    }
}
