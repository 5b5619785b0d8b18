package com.cyvavel.caloriecounter.core.backend.sync.download

import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO

public interface DownloadResourceWriter<T : SyncableResourceBDTO> {

  /**
   * Should be implemented to persist an entity to a local store.
   */
  public suspend fun save(entity: T)

  /**
   * Removes the local copy of a record the server marked deleted.
   */
  public suspend fun deleteRemote(remoteId: String)
}
