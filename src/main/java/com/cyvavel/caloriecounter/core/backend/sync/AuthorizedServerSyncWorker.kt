/*
 * Runs the authorized server sync as a coroutine WorkManager job, but only once the food id
 * migration has been performed. Until then the run is skipped. Both paths return success, and any
 * exception from the sync leaves doWork, which CoroutineWorker reports as failure.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodIdMasterIdMigration
import com.cyvavel.caloriecounter.core.utils.logging.Logger

class AuthorizedServerSyncWorker(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    /**
     * Each worker builds its own sync object, so the account is read again on every run.
     */
    private val sync = AuthorizedServerSync(context)

    override suspend fun doWork(): Result {
        if (!FoodIdMasterIdMigration.isPerformed(context)) {
            Logger.debug(
                AuthorizedServerSyncWorker::class.java,
                "Rejecting user server sync because migration is not performed"
            )
            return Result.success()
        }

        sync.sync()
        return Result.success()
    }
}
