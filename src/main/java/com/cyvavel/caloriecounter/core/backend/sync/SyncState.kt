/*
 * Wraps a stored sync status and its timestamp, and reports a stale IN_PROGRESS as FAILED.
 */
package com.cyvavel.caloriecounter.core.backend.sync

class SyncState(var statusTime: Long, originalStatus: SyncStatus) {
    val status: SyncStatus = originalStatus.let {
        // For example, IN_PROGRESS stamped 61 s ago exceeds 60 000 ms and reads as FAILED; this is
        // decided once, at construction.
        if (System.currentTimeMillis() - statusTime > SyncTimeouts.STALE_IN_PROGRESS_MILLIS &&
            originalStatus == SyncStatus.IN_PROGRESS) {
            SyncStatus.FAILED
        } else {
            it
        }
    }

    override fun toString(): String {
        val elapsedSec = (System.currentTimeMillis() - statusTime) / 1000
        return "SyncState(status=$status, statusTime=$statusTime, elapsedSec=$elapsedSec)"
    }
}
