/*
 * Timing limits in milliseconds for stale syncs and for retries.
 */
package com.cyvavel.caloriecounter.core.backend.sync

object SyncTimeouts {
    const val STALE_IN_PROGRESS_MILLIS = 60_000L

    const val RETRY_DELAY_MILLIS = 10_000L
}
