/*
 * Gson request body that sends its list of items under the data key.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

import com.google.gson.annotations.SerializedName

class BulkWriteResourceRequestBDTO<T>(
  @SerializedName("data")
  val data: List<T>,
)
