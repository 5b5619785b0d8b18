/*
 * Wraps the backend sync client with three bulk operations for a resource type. create stamps each
 * resource's updatedOn and posts them, fetch pulls a time range, and softDelete posts delete flags
 * by remote id. Each builds its path from a resource descriptor and returns the response's results
 * list.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

import com.cyvavel.caloriecounter.core.backend.sync.BackendSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.download.DownloadResourceSource
import java.time.ZonedDateTime

class BackendResourceSyncClient(
  val syncClient: BackendSyncClient,
) {

  fun stampUpdatedOn(
    resources: List<SyncableResourceBDTO>,
    nowUtc: ZonedDateTime,
  ) {
    // Mutates each resource in place, so the caller's objects carry nowUtc afterwards; the list
    // that map builds is discarded.
    resources.map { it.updatedOn = nowUtc }
  }

  suspend fun <T : SyncableResourceBDTO> create(
    resources: List<T>,
    backenduserId: String,
    nowUtc: ZonedDateTime,
    resourceTypeToSerialize: ResourceTypeDescriptor<T>,
  ): List<T> {
    // Stamping runs before the request is built, so the payload sends nowUtc as every resource's
    // updatedOn.
    stampUpdatedOn(resources, nowUtc)
    val req = BulkWriteResourceRequestBDTO(data = resources)
    val response = syncClient.createAllUserResources(
      path = resourceTypeToSerialize.getResourceType().toUserPersonalResourceType(backenduserId),
      request = req,
      clazz = resourceTypeToSerialize.type(),
    )

    return response.results
  }

  suspend fun <T : SyncableResourceBDTO> fetch(
    fromUtc: ZonedDateTime,
    toUtc: ZonedDateTime,
    resourceType: DownloadResourceSource<T>,
  ): List<T> {
    val response = syncClient.fetchResourcesInRange(
      path = resourceType.resourceType.path,
      from = fromUtc,
      to = toUtc,
      clazz = resourceType.type(),
    )
    return response.results
  }

  suspend fun softDelete(
    remoteIds: List<String>,
    userId: String,
    nowUtc: ZonedDateTime,
    resourceTypeToUpdate: ResourceTypeDescriptor<*>,
  ): List<String> {
    // The delete path comes from the descriptor's resource type plus userId, and is built
    // differently from the create path.
    val resourceType = resourceTypeToUpdate.getResourceType().toUserResourceDeleteType(userId)

    val req = BulkWriteResourceRequestBDTO(
      data = remoteIds.map { SoftDeleteResourceEntryBDTO(it, delete = true, updatedOn = nowUtc) },
    )

    val response = syncClient.softDeleteUserResources(
      path = resourceType,
      request = req,
      clazz = SoftDeleteResourceEntryBDTO::class.java,
    )

    // Only remote ids are returned, in the order the response lists them.
    return response.results.map { it.remoteId }
  }
}
