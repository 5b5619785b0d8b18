package com.cyvavel.caloriecounter.ui.settings.preference

import com.cyvavel.caloriecounter.core.macronutrition.Consumption

import org.joda.time.DateTime

/**
 * Suspends until the API returns, then posts the result to reportResult's observers. The user name
 * is read from the stored account at call time.
 */
suspend fun ConsumptionReportViewModel.exportPdfReport(
    startDate: DateTime,
    endDate: DateTime,
    consumptionList: List<Consumption>
) {
    val userName = preferences.getProfile().name

    reportResult.postValue(
        api.exportToPdf(
            userName,
            startDate,
            endDate,
            consumptionList
        )
    )
}
