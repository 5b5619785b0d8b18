/*
 * One entry of a bulk soft-delete request, serialized by Gson as remoteId, updatedOn and delete;
 * softDelete reads remoteId back from each response entry.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

import com.google.gson.annotations.SerializedName
import java.time.ZonedDateTime

data class SoftDeleteResourceEntryBDTO(
  @SerializedName("remoteId")
  val remoteId: String,
  @SerializedName("updatedOn")
  var updatedOn: ZonedDateTime,
  @SerializedName("delete")
  var delete: Boolean,
)
