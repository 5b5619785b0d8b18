/*
 * Runs the sync for a signed-out user with the unauthorized preference keys. Construction obtains
 * a Firebase database and builds the download workflow over the backend client. syncChanges
 * downloads public ad resources between from and to, and fetchServerTime estimates server time
 * from the Firebase clock.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.cyvavel.caloriecounter.core.backend.BackendClient
import com.cyvavel.caloriecounter.core.backend.sync.download.UnauthorizedSyncDownloadResourceWorkflow
import com.cyvavel.caloriecounter.core.backend.sync.download.ad.AdDownloadBDTOPublicResourceResolver
import com.cyvavel.caloriecounter.core.backend.sync.resources.BackendResourceSyncClient
import com.cyvavel.caloriecounter.core.persistance.firebase.FirebaseServerClock
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import app.promo.sql.PromoAdRepository
import app.util.AppUtils
import java.time.ZonedDateTime

internal class UnauthorizedServerSync(context: Context): AbstractServerSync(context, SyncPreferenceStore.UNAUTHORIZED_PREFERENCES) {

    private val downloadWorkflow: UnauthorizedSyncDownloadResourceWorkflow

    private val serverClock: FirebaseServerClock

    init {
        // If the first lookup throws, the default app is initialized and getInstance is retried
        // once; a second failure propagates out of the constructor.
        val database = try {
            FirebaseDatabase.getInstance()
        } catch (e: Exception) {
            Logger.errorFormattedTagged("SyncAdapter", "Could not get the instance of firebase. Err: ${e.message}")
            // Initialize the default FirebaseApp and try again
            FirebaseApp.initializeApp(context)
            FirebaseDatabase.getInstance()
        }

        downloadWorkflow = UnauthorizedSyncDownloadResourceWorkflow(
            context,
            SyncPreferenceStore.UNAUTHORIZED_PREFERENCES,
            BackendResourceSyncClient(BackendSyncClient(BackendClient(context)))
        )
        serverClock = FirebaseServerClock(database)
    }

    override suspend fun syncChanges(
        database: AppDatabaseHelper,
        from: ZonedDateTime,
        to: ZonedDateTime
    ) {
        // Starting one second later keeps the instant from itself out of the window.
        val start = from.plusSeconds(1)

        val downloadersAndResolvers = listOf(
            UnauthorizedDownloadResolverAdapter(
                AdDownloadBDTOPublicResourceResolver(PromoAdRepository(database, AppUtils(5)), FirebaseServerClock(FirebaseDatabase.getInstance()))
            )
        )

        downloadWorkflow.syncDownloads(start, to, downloadersAndResolvers)
    }

    override suspend fun fetchServerTime(): ZonedDateTime {
        return serverClock.estimateServerTime()
    }
}
