package com.cyvavel.caloriecounter.ui.settings.preference

import androidx.lifecycle.ViewModel
import androidx.lifecycle.t_2
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.core.backend.foodexport.ConsumptionReportApi
import com.cyvavel.caloriecounter.core.backend.foodexport.ReportResult
import com.cyvavel.caloriecounter.core.persistance.pref.user.UserPreferences
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.DailyNutrientsRepository
import kotlinx.coroutines.M_2
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import user.AccountInfoProvider

/**
 * Exposes the repository and account info so ExportReportClickListener can read them directly.
 */
class ConsumptionReportViewModel(
    private val api: ConsumptionReportApi,
    consumptionRepository: ConsumptionRepository,
    userPreferences: UserPreferences
) : ViewModel() {

    val repository: DailyNutrientsRepository = consumptionRepository
    val preferences: AccountInfoProvider = userPreferences
    val reportResult = t_2<ReportResult>()

    /**
     * The launch is tied to viewModelScope, so it is cancelled when the ViewModel is cleared. The
     * API call's result is not used here.
     */
    fun generatePdfReport(from: DateTime, to: DateTime, consumptions: List<*>) {
        viewModelScope.launch(M_2.b) {
            api.generatePdfReport(from, to, consumptions)
        }
    }
}
