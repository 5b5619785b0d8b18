/*
 * Local storage contract for one syncable resource type: reading pending or all items, saving,
 * marking deleted, removing, and listing remote ids.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

interface ResourceStore<T : SyncableResourceBDTO> {
  fun getPendingResources(): List<T>
  fun replaceAll(current: List<T>, fresh: List<T>)
  fun getAllResources(): List<T>
  fun saveResource(idOrKey: String, resource: T)
  fun markDeleted(remoteId: String)
  fun deleteResource(resource: T)
  fun removeById(remoteId: String)
  fun getRemoteIds(): List<String>
}
