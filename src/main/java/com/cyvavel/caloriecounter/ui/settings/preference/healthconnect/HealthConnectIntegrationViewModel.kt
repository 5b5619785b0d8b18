/*
 * Holds the state of the Health Connect settings screen and runs its slow work in viewModelScope,
 * which cancels that work when the ViewModel is cleared. The three repositories are fetched once
 * from the application object at construction and passed to a new HealthConnectSyncProcess on each
 * sync. Results go back to the screen through LiveData: busy for progress, syncSucceeded for the
 * sync outcome and connectionState for what the screen shows.
 */
package com.cyvavel.caloriecounter.ui.settings.preference.healthconnect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.core.sync.HealthConnectSyncProcess
import kotlinx.coroutines.launch

class HealthConnectIntegrationViewModel(context: Context) : ViewModel() {
    /**
     * This is a plain field, not LiveData, so callers read it directly. The sync coroutine resets
     * it to false when it finishes.
     */
    var syncing = false
    val connectionState = MutableLiveData<HealthConnectConnectionState>()
    val syncSucceeded = MutableLiveData<Boolean>()
    val busy = MutableLiveData<Boolean>()
    private val consumptionRepository: ConsumptionRepository
    private val waterRepository: WaterIntakeRepository
    private val weightRepository: PersistentWeightRepository

    init {
        val app: CalorieApplication = CalorieApplication.getInstance(context)
        this.consumptionRepository = app.getConsumptionRepository()
        this.waterRepository = app.getWaterRepository()
        this.weightRepository = app.getWeightRepository()
    }

    /**
     * setValue must run on the main thread, and observers receive the new state synchronously.
     */
    fun setConnectionState(state: HealthConnectConnectionState?) {
        connectionState.value = state
    }

    fun revokeHealthConnectPermissions(healthConnectClient: HealthConnectClient) {
        // busy is posted before the coroutine starts, so the screen can show progress before the
        // suspending revoke call runs. It is posted false after that call returns.
        busy.postValue(true)
        viewModelScope.launch {
            healthConnectClient.permissionController.revokeAllPermissions()
            busy.postValue(false)
        }
    }

    fun triggerHealthConnectSync(healthConnectClient: HealthConnectClient, lastSyncTime: Long) {
        viewModelScope.launch {
            val result = HealthConnectSyncProcess(
                consumptionRepository, waterRepository, weightRepository
            ).sync(healthConnectClient, lastSyncTime)
            // viewModelScope runs on the main dispatcher, so setting the value directly is allowed
            // here.
            syncSucceeded.value = result
            syncing = false
            busy.postValue(false)
        }
    }
}
