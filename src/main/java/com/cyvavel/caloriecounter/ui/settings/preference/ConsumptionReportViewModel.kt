/*
 * Backs the consumption report screen by keeping the report API, a daily-nutrients view of the
 * consumption repository and the account info. ExportReportClickListener reads the preferences to
 * check login and the repository to load consumptions, then calls generatePdfReport.
 * generatePdfReport starts the export on a background coroutine, and its outcome goes into
 * reportResult.
 */
package com.cyvavel.caloriecounter.ui.settings.preference

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.core.backend.foodexport.ConsumptionReportApi
import com.cyvavel.caloriecounter.core.backend.foodexport.ReportResult
import com.cyvavel.caloriecounter.core.macronutrition.Consumption
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.DailyNutrientsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import account.AccountInfoProvider

class ConsumptionReportViewModel(
    val api: ConsumptionReportApi,
    consumptionRepository: ConsumptionRepository,
    userPreferences: PersistentAccountStorage
) : ViewModel() {

    /**
     * The ConsumptionRepository argument is kept only through its DailyNutrientsRepository type.
     * ExportReportClickListener calls getConsumptionsBetween on it to load the report's data.
     */
    val repository: DailyNutrientsRepository = consumptionRepository
    /**
     * The account storage is exposed as an AccountInfoProvider. The click listener calls
     * getProfile().isLoggedIn on it before it allows an export.
     */
    val preferences: AccountInfoProvider = userPreferences
    /**
     * Created without an initial value, so it holds nothing until a report request has finished.
     */
    val reportResult = MutableLiveData<ReportResult>()

    /**
     * The launch is tied to viewModelScope, so it is cancelled when the ViewModel is cleared. The
     * API call's result is posted to reportResult.
     */
    fun generatePdfReport(from: DateTime, to: DateTime, consumptions: List<Consumption>) {
        // Dispatchers.IO runs exportPdfReport on a background thread pool, so the calling click
        // handler returns at once.
        viewModelScope.launch(Dispatchers.IO) {
            exportPdfReport(from, to, consumptions)
        }
    }
}
