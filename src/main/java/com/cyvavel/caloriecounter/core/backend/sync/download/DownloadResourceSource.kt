/*
 * Describes a downloadable resource kind: its sync type and the DTO class used to decode records.
 */
package com.cyvavel.caloriecounter.core.backend.sync.download

import com.cyvavel.caloriecounter.core.backend.sync.resources.SyncableResourceBDTO

public interface DownloadResourceSource<T : SyncableResourceBDTO> {
  public val resourceType: SyncPublicDownloadResourceType
  public fun type(): Class<T>
}
