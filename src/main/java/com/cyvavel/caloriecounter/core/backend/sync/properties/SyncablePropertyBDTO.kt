package com.cyvavel.caloriecounter.core.backend.sync.properties

import java.time.ZonedDateTime

/**
 * A DTO whose update timestamp orders local and remote copies.
 */
interface SyncablePropertyBDTO {
    var updatedOn: ZonedDateTime?

    fun isNewerThan(other: SyncablePropertyBDTO): Boolean {
        // Throws if either timestamp is null.
        return updatedOn!! > other.updatedOn!!
    }
}
