/*
 * Fields every syncable item exposes: an update time, a server id (both nullable) and a deleted
 * flag.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

import java.time.ZonedDateTime

interface SyncableResourceBDTO {
  var updatedOn: ZonedDateTime?
  var remoteId: String?
  var deleted: Boolean
}
