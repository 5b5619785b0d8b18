/*
 * Runs the download side of sync over source/writer pairs, handled one after another in list
 * order. For each pair the client fetches that source's records between lastCheckDate and now. The
 * base workflow's process then gets those records with a handler that deletes or saves each one
 * through the pair's writer.
 */
package com.cyvavel.caloriecounter.core.backend.sync.download

import android.content.Context
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.BackendResourceSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.resources.BaseResourceSyncWorkflow
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import java.time.ZonedDateTime

public class UnauthorizedSyncDownloadResourceWorkflow(
      context: Context,
      syncPreferences: SyncPreferenceStore.SyncPreferences,
      private val client: BackendResourceSyncClient,
) : BaseResourceSyncWorkflow(context, syncPreferences) {

  public suspend fun syncDownloads(
        lastCheckDate: ZonedDateTime,
        now: ZonedDateTime,
        pairs:
              List<
                    Pair<
                          DownloadResourceSource<SyncableResourceBDTO>,
                          DownloadResourceWriter<SyncableResourceBDTO>,
                          >,
                    >,
  ) {

    pairs.forEach {
      val (source, writer) = it
      val remoteDeletes: List<SyncableResourceBDTO> =
            client.fetch(
                  lastCheckDate,
                  now,
                  source,
            )
      val resourceType = source.resourceType.key
      process("Downloading", resourceType, remoteDeletes) { remoteUpdate ->
        if (remoteUpdate.deleted) {
          // Deleted records are removed by remoteId alone, and the !! throws if it is null.
          writer.deleteRemote(remoteUpdate.remoteId!!)
        } else {
          // Any record not flagged deleted is passed whole to the writer to persist.
          writer.save(remoteUpdate)
        }
      }

    }

  }
}
