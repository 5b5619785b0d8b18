/*
 * Pulls a user's remote resources page by page, then pushes local creations, updates and deletions
 * back to the backend. synchronizeResources drives a full run: it first calls fetchRemoteResources
 * for every resolver, then, for each resolver in turn, sends pending resources, all resources and
 * remote ids in batches. fetchRemoteResources starts from a read request kept in
 * SyncPreferenceStore and follows each response's nextRequest until none is left. Each page goes
 * to saveFetchedResources, which applies the results through the store. Paging progress stays in
 * SyncPreferenceStore under the resource type key while pages are read and is cleared at the end.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

import android.content.Context
import com.cyvavel.caloriecounter.core.backend.sync.ResourceReadRequest
import com.cyvavel.caloriecounter.core.backend.sync.ResourceReadResponse
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.resources.ResourceSyncTarget as SyncResourceResolver
import java.time.ZonedDateTime

class SyncResourceWorkflow(
    context: Context,
    syncPreferences: SyncPreferenceStore.SyncPreferences,
    val client: BackendResourceSyncClient,
) : BaseResourceSyncWorkflow(context, syncPreferences) {
    suspend fun fetchRemoteResources(
        context: Context,
        uid: String,
        serverTime: ZonedDateTime,
        store: SyncResourceResolver<SyncableResourceBDTO>,
        fetcher: SyncResourceResolver<SyncableResourceBDTO>,
    ) {
        val resourceType = fetcher.getResourceType()
        // The read window ends at serverTime; when nothing is stored for this resource key, the
        // window starts at BACKFILL_START instead.
        val initialRequest = SyncPreferenceStore.loadRequest(
            context = context,
            resourceName = resourceType.key,
            to = serverTime,
            defaultLastSync = SyncPreferenceStore.BACKFILL_START,
        )
        var nextRequest: ResourceReadRequest? = initialRequest

        val response = client.syncClient.fetchResourcesPaged(
            path = resourceType.pathFor(uid),
            request = initialRequest,
            clazz = fetcher.type(),
        )

        saveFetchedResources(
            response = response,
            type = resourceType,
            request = initialRequest,
            resourceResolver = store,
        )
        nextRequest = response.nextRequest()

        // keep going until there are no more results
        while (nextRequest != null) {
            val page = nextRequest

            // Each follow-up request is stored under the resource key before it is fetched, so the
            // saved progress names the page about to be read.
            SyncPreferenceStore.saveRequest(
                context = context,
                resourceName = resourceType.key,
                request = page,
            )

            // Pauses between page requests; the first page is fetched without this delay.
            backoffDelay()

            val response = client.syncClient.fetchResourcesPaged(
                path = resourceType.pathFor(uid),
                request = page,
                clazz = fetcher.type(),
            )

            saveFetchedResources(
                response = response,
                type = resourceType,
                request = page,
                resourceResolver = store,
            )
            nextRequest = response.nextRequest()
        }

        // Reached only after a response returns no nextRequest; the stored boundary is one second
        // past serverTime, so 10:00:00 becomes 10:00:01.
        SyncPreferenceStore.clearProgress(
            context = context,
            resourceName = resourceType.key,
            to = serverTime.plusSeconds(1),
        )
    }

    suspend fun <T : SyncableResourceBDTO> saveFetchedResources(
        response: ResourceReadResponse<T>,
        type: SyncUserResourceType,
        request: ResourceReadRequest,
        resourceResolver: ResourceStore<T>,
    ) {
        // Describes the page's window and paging fields; process receives this text together with
        // the type key and the page results.
        val message = "Fetched " +
                request.windowStart() + " - " + request.windowEnd() +
                ", limit: " + request.limit +
                ", chunk: " + request.chunk +
                ", offset:" + request.offset
        process(
            message,
            type.key,
            response.results,
            { bdto ->
                if (bdto.deleted) {
                    // Items flagged deleted are removed by remoteId, and the !! means a deleted
                    // item with a null remoteId throws NullPointerException.
                    resourceResolver.removeById(bdto.remoteId!!)
                } else {
                    resourceResolver.deleteResource(bdto)
                }
            })
    }

    suspend fun synchronizeResources(
        context: Context,
        uid: String,
        serverTime: ZonedDateTime,
        resolvers: List<SyncResourceResolver<SyncableResourceBDTO>>,
    ) {
        // Every resolver finishes pulling before any resolver pushes, so remote changes reach
        // local storage before local changes are sent.
        resolvers.forEach {
            fetchRemoteResources(context, uid, serverTime, it, it)
        }
        resolvers.forEach { resolver ->
            processInBatches(
                "Creating",
                resolver.type().simpleName,
                resolver.getPendingResources(),
            ) { pendingResources ->
                val results = client.create(
                    resources = pendingResources,
                    backenduserId = uid,
                    nowUtc = serverTime,
                    resourceTypeToSerialize = resolver,
                )
                // The pending local entries are replaced with the server's results, and each
                // result is then saved under the remoteId the backend returned.
                resolver.replaceAll(pendingResources, results)
                results.forEach { bdto -> resolver.saveResource(bdto.remoteId!!, bdto) }
            }

            processInBatches(
                "Updating",
                resolver.type().simpleName,
                resolver.getAllResources(),
            ) { allResources ->
                client.stampUpdatedOn(allResources, serverTime)
                val results = client.syncClient.updateAllUserResources(
                    resolver.getResourceType().pathFor(uid),
                    allResources,
                    resolver.type()
                )
                resolver.replaceAll(allResources, results)
                results.forEach { bdto -> resolver.saveResource(bdto.remoteId!!, bdto) }
            }

            processInBatches(
                "Deleting",
                resolver.type().simpleName,
                resolver.getRemoteIds()
            ) { remoteIds ->
                val results = client.softDelete(
                    remoteIds = remoteIds,
                    userId = uid,
                    nowUtc = serverTime,
                    resourceTypeToUpdate = resolver,
                )
                // Only the ids the backend returns from the soft delete are marked deleted
                // locally.
                results.forEach { deletedId ->
                    resolver.markDeleted(deletedId)
                }
            }
        }
    }
}
