package com.cyvavel.caloriecounter.ui.settings.preference

import com.cyvavel.caloriecounter.core.macronutrition.Consumption

import org.joda.time.DateTime

/**
 * Suspends until the API returns, then hands the result straight to reportState's observers. The
 * consumption types are read from the user settings at call time.
 */
suspend fun ConsumptionReportViewModel.generatePdfReport(
    startDate: DateTime,
    endDate: DateTime,
    consumptionList: List<Consumption>
) {
    val consumptionTypes = preferences.getUserSettings().consumptionTypes

    reportState.setValue(
        api.exportToPdf(
            consumptionTypes,
            startDate,
            endDate,
            consumptionList
        )
    )
}
