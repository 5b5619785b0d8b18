package com.cyvavel.caloriecounter.core.backend.sync.resources

import android.content.Context
import com.cyvavel.caloriecounter.core.backend.sync.ResourceReadRequest
import com.cyvavel.caloriecounter.core.backend.sync.ResourceReadResponse
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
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
        val resourceType = fetcher.resourceType
        // Resumes from the request saved by an interrupted run, if any; otherwise the window
        // starts at BACKFILL_START and runs to serverTime.
        val initialRequest = SyncPreferenceStore.loadRequest(
            context = context,
            resourceKey = resourceType.resourceKey,
            serverTime = serverTime,
            backfillStart = SyncPreferenceStore.BACKFILL_START,
        )
        var nextRequest: ResourceReadRequest? = initialRequest

        // The first page needs no saveRequest, because initialRequest already came from the store.
        val response = client.syncClient.readPage(
            endpoint = resourceType.pathFor(uid),
            request = initialRequest,
            type = fetcher.type(),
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
            // Copied to a val so the non-null request stays fixed for this pass of the loop.
            val page = nextRequest

            // Saved before fetching, so a run that stops partway resumes at this page and not at
            // the start.
            SyncPreferenceStore.saveRequest(
                context = context,
                resourceKey = resourceType.resourceKey,
                request = page,
            )

            backoffDelay()

            val response = client.syncClient.readPage(
                endpoint = resourceType.pathFor(uid),
                request = page,
                type = fetcher.type(),
            )

            saveFetchedResources(
                response = response,
                type = resourceType,
                request = page,
                resourceResolver = store,
            )
            nextRequest = response.nextRequest()
        }

        // Runs only after the last page. Setting lastSyncedAt one second past serverTime makes the
        // next window begin after this one.
        SyncPreferenceStore.clearProgress(
            context = context,
            resourceKey = resourceType.resourceKey,
            lastSyncedAt = serverTime.plusSeconds(1),
        )
    }

    suspend fun <T : SyncableResourceBDTO> saveFetchedResources(
        response: ResourceReadResponse<T>,
        type: SyncUserResourceType,
        request: ResourceReadRequest,
        resourceResolver: ResourceStore<T>,
    ) {
        val message = "Fetched " +
                request.windowStart() + " - " + request.windowEnd() +
                ", limit: " + request.limit +
                ", chunk: " + request.chunk +
                ", offset:" + request.offset
        process(
            message,
            type.resourceKey,
            response.results,
            { bdto ->
                if (bdto.deleted) {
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
        // All remote pages are pulled before any local change is pushed.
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
                    uid = uid,
                    serverTime = serverTime,
                    resolver = resolver,
                )
                // Pending entries are swapped for the server results, which carry the remoteIds
                // used to save them.
                resolver.replaceAll(pendingResources, results)
                results.forEach { bdto -> resolver.saveResource(bdto.remoteId!!, bdto) }
            }

            processInBatches(
                "Updating",
                resolver.type().simpleName,
                resolver.getAllResources(),
            ) { allResources ->
                BackendResourceSyncClient.stampUpdatedOn(allResources, serverTime)
                val results = client.syncClient.upsert(
                    resolver.resourceType.pathFor(uid),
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
                    ids = remoteIds,
                    uid = uid,
                    serverTime = serverTime,
                    resolver = resolver,
                )
                // Only ids the server returns are marked deleted, so ids it does not return are
                // left unmarked.
                results.forEach { deletedId ->
                    resolver.markDeleted(deletedId)
                }
            }
        }
    }
}
