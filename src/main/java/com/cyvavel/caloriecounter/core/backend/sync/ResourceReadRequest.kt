/*
 * Holds the paged read position for one time range and derives the current chunk's window when the
 * range spans more than 80 days.
 */
package com.cyvavel.caloriecounter.core.backend.sync

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

// Ranges longer than 80 days are read in 80-day chunks
data class ResourceReadRequest(
    val from: ZonedDateTime,
    val to: ZonedDateTime,
    val offset: Long,
    val limit: Long,
    val chunk: Long
) {
    fun windowStart(): ZonedDateTime {
        if (ChronoUnit.DAYS.between(from, to) <= 80) {
            return from
        }

        if (chunk == 0L) {
            return from
        } else {
            return from.plusDays(80 * chunk).plusSeconds(1)
        }
    }

    fun windowEnd(): ZonedDateTime {
        if (ChronoUnit.DAYS.between(from, to) <= 80) {
            return to
        }

        // For example, chunk 0 covers from to from+80d, and chunk 1 covers from+80d+1s to
        // from+160d, capped at to, so adjacent windows never overlap.
        return minOf(windowStart().plusDays(80).minusSeconds(if (chunk == 0L) 0 else 1), to)
    }
}
