/*
 * WorkManager job that runs the unauthorized server sync only after the food id migration has been
 * performed.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodIdMasterIdMigration
import com.cyvavel.caloriecounter.core.utils.logging.Logger

class UnauthorizedUserSyncWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Built together with the worker, so the Firebase lookup runs even for runs that the migration
     * check rejects.
     */
    private val serverSync = UnauthorizedServerSync(context)

    override suspend fun doWork(): Result {
        if (!FoodIdMasterIdMigration.isPerformed(context)) {
            Logger.warnFormatted(UnauthorizedUserSyncWorker::class.java, "Rejecting non unauthorized server sync because migration is not performed")
            // Returning success, not retry, means WorkManager treats this run as finished even
            // though nothing synced.
            return Result.success()
        }

        serverSync.sync()

        // Any exception thrown from sync propagates out of doWork instead of reaching this line.
        return Result.success()
    }
}
