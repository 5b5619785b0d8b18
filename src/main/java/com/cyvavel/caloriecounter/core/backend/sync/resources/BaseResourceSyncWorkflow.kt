/*
 * Shared helpers for sync workflows that run a suspend block over items one at a time or in chunks
 * of 30. While they run, they log progress and re-save the IN_PROGRESS sync status. A failing
 * block is logged with its position and rethrown, so the first error stops the remaining items.
 * backoffDelay suspends for a random pause between calls.
 */
package com.cyvavel.caloriecounter.core.backend.sync.resources

import android.content.Context
import com.cyvavel.caloriecounter.core.backend.sync.SyncPreferenceStore
import com.cyvavel.caloriecounter.core.backend.sync.SyncStatus
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import kotlinx.coroutines.delay

open class BaseResourceSyncWorkflow(
  protected val context: Context,
  protected val syncPreferences: SyncPreferenceStore.SyncPreferences,
) {

  protected suspend fun backoffDelay() {
    // The pause is 200 to 1000 milliseconds, inclusive.
    val backoffDelay = (200L..1000L).random()
    delay(backoffDelay)
  }

  protected suspend fun <T> process(
    logPrefix: String,
    resourceTag: String,
    items: List<T>,
    block: suspend (T) -> Unit,
  ) {
    Logger.debugTagged("CalorieCounterSync", "$logPrefix $resourceTag total: ${items.size}")
    var i = 0
    for (resource in items) {
      val iterationNumber = 20
      // With 45 items, progress is logged at indices 0, 20 and 40.
      if (i % iterationNumber == 0) {
        Logger.debugTagged("CalorieCounterSync", "$logPrefix $resourceTag $i")
      }

      val notifyIteration = 30
      // Status is saved at indices 0, 30, 60 and so on, so it is written before the first item
      // even for a one-item list.
      if (i % notifyIteration == 0) {
        syncPreferences.saveSyncStatus(context, SyncStatus.IN_PROGRESS)
      }
      try {
        block(resource)
      } catch (ex: Exception) {
        val msg = "Failed at: ${logPrefix} resource of type: ${resourceTag} and index: $i, resource: $resource"
        Logger.errorFormattedTagged("CalorieCounterSync", msg)
        // Rethrowing ends the loop, so items after index i are never processed.
        throw ex
      }

      i++
    }
  }

  protected suspend fun <T> processInBatches(
    logPrefix: String,
    resourceTag: String,
    items: List<T>,
    block: suspend (List<T>) -> Unit,
  ) {
    Logger.debugTagged("CalorieCounterSync", "$logPrefix - $resourceTag total: ${items.size}")
    var i = 0
    // chunked(30) splits 70 items into chunks of 30, 30 and 10; an empty list yields no chunks and
    // saves no status.
    items.chunked(30).forEach { chunk ->
      syncPreferences.saveSyncStatus(context, SyncStatus.IN_PROGRESS)
      try {
        block(chunk)
      } catch (ex: Exception) {
        val msg = "Failed at: batch ${logPrefix} resource of type: ${resourceTag} and chunk: $i"
        Logger.errorTagged(ex, "CalorieCounterSync", msg)
        throw ex
      }
      i++
    }
  }
}
