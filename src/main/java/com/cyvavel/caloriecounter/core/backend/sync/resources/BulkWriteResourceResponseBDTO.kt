/*
 * Gson response body whose list of items is read from the results key.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

import com.google.gson.annotations.SerializedName

class BulkWriteResourceResponseBDTO<T>(
  @SerializedName("results")
  val results: List<T>,
)
