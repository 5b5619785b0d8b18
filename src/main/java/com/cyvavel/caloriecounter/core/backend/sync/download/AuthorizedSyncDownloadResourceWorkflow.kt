/*
 * Downloads syncable resources from the backend one chunk at a time and applies each item to local
 * storage. For each source and writer pair, syncDownloads gets its first request from the
 * preference store, fetches a page and passes it to saveFetchedResources. That method hands the
 * results to the base class's process call, sending deleted items to deleteRemote and all others
 * to save. Each follow-up request is saved under the resource key before it is fetched, and the
 * key's progress is cleared once no next request is left.
 */
package com.cyvavel.caloriecounter.core.backend.sync.download

import android.content.Context
import com.cyvavel.caloriecounter.core.backend.sync.ResourceReadRequest
import com.cyvavel.caloriecounter.core.backend.sync.ResourceReadResponse
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.BackendResourceSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.resources.BaseResourceSyncWorkflow
import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO
import java.time.ZonedDateTime

class AuthorizedSyncDownloadResourceWorkflow(
    context: Context,
    syncPreferences: SyncPreferenceStore.SyncPreferences,
    val backendClient: BackendResourceSyncClient,
) : BaseResourceSyncWorkflow(context, syncPreferences) {

    suspend fun <T : SyncableResourceBDTO> saveFetchedResources(
        fetchResponse: ResourceReadResponse<T>,
        resourceType: SyncPublicDownloadResourceType,
        fetchRequest: ResourceReadRequest,
        resourceResolver: DownloadResourceWriter<T>,
    ) {
        // The window bounds are used only to build the log message passed to process.
        val start = fetchRequest.windowStart()
        val end = fetchRequest.windowEnd()
        process(
            "Fetched $start - $end, limit: ${fetchRequest.limit},  chunk: ${fetchRequest.chunk}, offset:${fetchRequest.offset}",
            resourceType.key,
            fetchResponse.results,
        ) {
            if (it.deleted) {
                // A deleted item with a null remoteId throws here, which stops the rest of the
                // sync.
                resourceResolver.deleteRemote(it.remoteId!!)
            } else {
                resourceResolver.save(it)
            }
        }
    }

    suspend fun syncDownloads(
        context: Context,
        syncTime: ZonedDateTime,
        resources: List<Pair<DownloadResourceSource<SyncableResourceBDTO>, DownloadResourceWriter<SyncableResourceBDTO>>>,
    ) {
        for (pair in resources) {
            val downloader = pair.first
            val resourceResolver = pair.second
            val resourceType = downloader.resourceType

            // The first request depends on the resource key, syncTime and BACKFILL_END.
            var fetchRequest = SyncPreferenceStore.loadRequest(
                context,
                resourceType.key,
                syncTime,
                SyncPreferenceStore.BACKFILL_END,
            )
            var fetchResponse = backendClient.syncClient.fetchResourcesPaged(downloader.resourceType.path, fetchRequest, downloader.type())
            saveFetchedResources(fetchResponse, resourceType, fetchRequest, resourceResolver)
            // Chunked download
            var nextChunkRequest = fetchResponse.nextRequest()
            // Paging stops when nextRequest returns null. A single-page response skips the loop
            // and goes straight to clearProgress.
            while (nextChunkRequest != null) {
                // Save request
                fetchRequest = nextChunkRequest
                // The request is stored before its fetch, so the saved request is one that has not
                // been applied yet.
                SyncPreferenceStore.saveRequest(context, resourceType.key, nextChunkRequest)

                // Fetch
                backoffDelay()
                fetchResponse = backendClient.syncClient.fetchResourcesPaged(downloader.resourceType.path, nextChunkRequest, downloader.type())
                saveFetchedResources(fetchResponse, resourceType, fetchRequest, resourceResolver)
                // Decides whether the loop fetches another chunk.
                nextChunkRequest = fetchResponse.nextRequest()
            }
            // Done
            SyncPreferenceStore.clearProgress(context, resourceType.key, syncTime.plusSeconds(1))
        }
    }

}
