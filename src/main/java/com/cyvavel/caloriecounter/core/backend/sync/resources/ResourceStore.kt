package com.cyvavel.caloriecounter.core.backend.sync.resources

interface ResourceStore<T : SyncableResourceBDTO> {
  fun getPendingResources(): ArrayList<T>
  fun replaceAll(current: List<T>, fresh: List<T>)
  fun getAllResources(): ArrayList<T>
  fun saveResource(idOrKey: String, resource: T)
  fun markDeleted(remoteId: String)
  fun deleteResource(resource: T)
  fun removeById(remoteId: String)
  /**
   * The list may contain nulls, matching the nullable remoteId on SyncableResourceBDTO.
   */
  fun getRemoteIds(): List<String?>
}
