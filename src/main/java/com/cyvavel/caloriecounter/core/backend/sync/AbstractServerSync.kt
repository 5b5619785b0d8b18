/*
 * Provides a template for syncing with the server that subclasses fill in with fetchServerTime and
 * syncChanges. sync() first checks the stored sync state and the network, then marks the run
 * IN_PROGRESS and reads the server's current time. It asks the subclass to exchange the changes
 * between the stored last sync time and that server time, saves the server time as the new last
 * sync time, and marks the run COMPLETE. All state lives in the given SyncPreferences, so runs
 * that share those preferences hold each other off. An exception is logged and marks the run
 * FAILED.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

/**
 * @param context - Context
 * @param syncPreferences - SyncPreferences to use/save sync preferences or state
 */
abstract class AbstractServerSync(
    protected val context: Context,
    private val syncPreferences: SyncPreferenceStore.SyncPreferences
) {
    private companion object {
        const val TAG = "CalorieCounterSync"
    }

    /**
     * @return server time
     */
    protected abstract suspend fun fetchServerTime(): ZonedDateTime

    /**
     * Override this method to provide the entire suite of changes to be saved locally or to be
     * sent to the server.
     */
    protected abstract suspend fun syncChanges(
        db: AppDatabaseHelper,
        lastSyncTime: ZonedDateTime,
        currentSyncTime: ZonedDateTime
    )

    suspend fun sync() {
        val syncState = syncPreferences.loadSyncState(context)

        // A run may start only once RETRY_DELAY_MILLIS has passed since the stored status time,
        // whatever the status; before that, sync returns at once.
        val allowedToProceed = if (System.currentTimeMillis() - syncState.statusTime >= SyncTimeouts.RETRY_DELAY_MILLIS) {
            when (syncState.status) {
                SyncStatus.COMPLETE -> true
                SyncStatus.FAILED -> true
                SyncStatus.NEVER -> true
                // A sync that has been in progress for more than two minutes is considered stale
                SyncStatus.IN_PROGRESS -> {
                    // Both limits must pass for IN_PROGRESS, so the larger one wins: if the status
                    // was stored three minutes ago, the run proceeds only if the retry delay is at
                    // most three minutes.
                    System.currentTimeMillis() - syncState.statusTime > TimeUnit.MINUTES.toMillis(2)
                }
            }
        } else {
            false
        }

        if (!allowedToProceed) {
            Logger.debugTagged(TAG, "Rejecting sync because of state $syncState ...")
            Logger.debugTagged(TAG, "A sync is either in progress or has recently been conducted")
            return
        }

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        // activeNetwork is null when there is no default network, and then the capabilities stay
        // null.
        val networkCapabilities = if(activeNetwork!=null) connectivityManager.getNetworkCapabilities(activeNetwork) else null

        // Null capabilities make every check differ from true, so having no network counts as
        // offline; transports other than Wi-Fi, cellular and Ethernet are also rejected.
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != true &&
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) != true &&
            networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) != true
        ) {
            Logger.debugTagged(TAG, "Rejecting sync because of no internet connection.")
            return
        }

        val db = AppDatabaseHelper.getInstance(context)

        val startTimeMillis = System.currentTimeMillis()
        try {
            Logger.debugTagged(TAG, "Starting sync...")

            // Opening the writable database inside the try means a failure to open it is caught
            // and recorded as FAILED.
            db.writableDatabase

            // Recorded before any server call, so a concurrent call sees IN_PROGRESS and is
            // rejected by the gate.
            syncPreferences.saveSyncStatus(
                context = context,
                status = SyncStatus.IN_PROGRESS
            )

            // The window's upper bound, and the next run's lower bound, come from the server's
            // clock, not the device's.
            val currentSyncTime = fetchServerTime()

            val lastSyncTime = syncPreferences.loadLastSyncTime(
                context = context
            )

            syncChanges(
                db = db,
                lastSyncTime = lastSyncTime,
                currentSyncTime = currentSyncTime
            )

            // Saved only after syncChanges returns, so if syncChanges throws, the next run starts
            // again from the old last sync time.
            syncPreferences.saveLastSyncTime(
                context = context,
                currentServerTime = currentSyncTime
            )

            syncPreferences.saveSyncStatus(
                context = context,
                status = SyncStatus.COMPLETE
            )

            Logger.debugTagged(TAG, "Successfully completed sync.")
        } catch (ex: Exception) {
            // Coroutine cancellation also lands here, because CancellationException is an
            // Exception, and it is recorded as FAILED.
            Logger.errorTagged(ex, TAG, "Failed sync... An exception occurred while syncing")
            syncPreferences.saveSyncStatus(
                context = context,
                status = SyncStatus.FAILED
            )
        } finally {
            // Runs on success and on failure; integer division truncates, so 1999 ms is logged as
            // 1s.
            Logger.debugTagged(TAG, "Sync took ${(System.currentTimeMillis() - startTimeMillis) / 1000}s.")
        }
    }

}
