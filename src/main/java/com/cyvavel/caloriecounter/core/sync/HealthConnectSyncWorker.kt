/*
 * Runs a background sync of consumption, water and weight data with Health Connect. doWork first
 * checks that the Health Connect SDK is available and that at least one permission is granted. If
 * either check fails, it resets the stored sync time to -1, cancels the unique work
 * "health-connect-data-sync" and returns success so WorkManager does not retry. Otherwise it
 * builds a HealthConnectSyncProcess from the application's three repositories and passes it the
 * last stored sync time. Only a successful sync moves that stored time forward.
 */
package com.cyvavel.caloriecounter.core.sync

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.persistance.sql.consumption.ConsumptionRepository
import com.cyvavel.caloriecounter.core.persistance.sql.water.WaterIntakeRepository
import com.cyvavel.caloriecounter.core.persistance.sql.weight.PersistentWeightRepository
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.cyvavel.caloriecounter.ui.utils.HealthConnectUtil
import java.util.Date

/**
 * appContext is kept as a property because doWork needs it for the SDK check, shared preferences,
 * WorkManager and the application instance.
 */
class HealthConnectSyncWorker(val appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    
    override suspend fun doWork(): Result {
        Logger.debug(HealthConnectSyncWorker::class, "Triggering period Health Connect sync.")
        
        // Verify that the Health Connect application is installed
        if (HealthConnectClient.getSdkStatus(appContext, "com.google.android.apps.healthdata") != HealthConnectClient.SDK_AVAILABLE) {
            Logger.warn(HealthConnectSyncWorker::class, "Trying to sync Health Connect data when it is not installed. Scheduled synchronization will be canceled.")
            val preferences = appContext.getSharedPreferences(
                "com.example.caloriecounter",
                Context.MODE_PRIVATE
            )
            // -1 marks "no sync time", and later runs read it as "start from now". apply writes it
            // asynchronously, before the cancel below.
            preferences.edit().putLong("healthConnectSyncTime", -1L).apply()
            val workManager = WorkManager.getInstance(appContext)
            workManager.cancelUniqueWork("health-connect-data-sync")
            return Result.success()
        }
        
        // Verify that permissions were granted
        val client = HealthConnectUtil.getClient(appContext)
        if (!HealthConnectUtil.isAnyPermissionGranted(client)) {
            Logger.warn(HealthConnectSyncWorker::class, "Trying to sync Health Connect data when it is not installed. Scheduled synchronization will be canceled.")
            val preferences = appContext.getSharedPreferences(
                "com.example.caloriecounter",
                Context.MODE_PRIVATE
            )
            preferences.edit().putLong("healthConnectSyncTime", -1L).apply()
            val workManager = WorkManager.getInstance(appContext)
            workManager.cancelUniqueWork("health-connect-data-sync")
            return Result.success()
        }
        
        // Run the sync
        val app: CalorieApplication = CalorieApplication.getInstance(
            appContext
        )
        val consumptionRepository: ConsumptionRepository = app.getConsumptionRepository()
        val waterRepository: WaterIntakeRepository = app.getWaterRepository()
        val weightRepository: PersistentWeightRepository = app.getWeightRepository()
        // The three repositories come from the application singleton, so the worker shares their
        // instances with the rest of the app.
        val syncProcess =
            HealthConnectSyncProcess(consumptionRepository, waterRepository, weightRepository)
        val preferences = appContext.getSharedPreferences(
            "com.example.caloriecounter",
            Context.MODE_PRIVATE
        )
        val epochMillis: Long = preferences.getLong("healthConnectSyncTime", -1)
        // A stored -1 means no previous sync, so the sync starts from the current time and older
        // Health Connect history is not pulled on that run.
        val fixedEpochMillis = if (epochMillis == -1L) Date().getTime() else epochMillis
        val syncSuccessful = syncProcess.sync(client, fixedEpochMillis)
        if (syncSuccessful) {
            // The completion time is stored only after success. A failed run leaves the previous
            // time, so the next run starts from the same point.
            preferences.edit().putLong("healthConnectSyncTime", System.currentTimeMillis()).apply()
            return Result.success()
        } else {
            return Result.failure()
        }
    }
    
    companion object {
    }
}
