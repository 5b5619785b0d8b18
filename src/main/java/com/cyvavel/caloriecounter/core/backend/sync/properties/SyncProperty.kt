package com.cyvavel.caloriecounter.core.backend.sync.properties

import java.time.ZonedDateTime

/**
 * Describes one syncable setting: its DTO class, its backend path per user, and how to build and
 * store it locally.
 */
interface SyncProperty<T : SyncablePropertyBDTO> {
    fun getPropertyClass(): Class<T>

    fun toRemotePath(userId: String): String

    fun saveLocal(bdto: T)

    fun createDto(updatedOn: ZonedDateTime): T

}
